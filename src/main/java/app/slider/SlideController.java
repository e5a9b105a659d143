/*
 * Lifecycle interface that ImageSlider implements with start, loadSchoolInfo and onDestroy.
 */
package app.slider;

public interface SlideController {
    void start();

    void loadSchoolInfo();

    void onDestroy();
}
