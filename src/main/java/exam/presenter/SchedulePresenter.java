/*
 * Contract for presenters that load a schedule and release their view.
 */
package exam.presenter;

public interface SchedulePresenter {
    void loadSchedule();

    void onDestroy();
}
