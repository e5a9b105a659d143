package app.attendance;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.models.AttendanceSummary;

import java.util.ArrayList;

/**
 * The own-attendance screen as its presenter AttendanceView sees it.
 */
public interface AttendanceLocationListener {
    /** The chosen class period (user type 2). */
    int getTimeSlotId();

    /** Flags: 1 allows editing, taking and approving attendance. */
    void updateFabs(int editAttendance, int takeAttendance, int approveAttendance);

    HomeScreen getHomeScreen();

    View getRootView();

    /** The whole session: percentages and one row per month. */
    AttendanceSummary getSummary();

    /** One entry per month with its day records. */
    ArrayList<AttendanceSummary> getRecords();

    void setupPager();

    void notifyPagerChanged();

    void setNoRecordVisibility(int visibility);

    SwipeRefreshLayout getSwipeRefreshLayout();

    void showProgress();

    void hideProgress();
}
