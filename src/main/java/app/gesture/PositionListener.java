/*
 * Callback told the scroll distance in x and y for each move.
 */
package app.gesture;

public interface PositionListener {
    void onScroll(int dx, int dy);
}
