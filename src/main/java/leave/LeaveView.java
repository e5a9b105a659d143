/*
 * Defines what LeavePresenter needs from its screen: form values, the shared leave list, two
 * progress indicators, the refresh spinner, adapter updates, a root view for messages and the
 * hosting HomeScreen.
 */
package leave;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.models.LeaveRequest;

import java.util.ArrayList;

public interface LeaveView {

    void showProgress(boolean loading);
    void hideProgress(boolean loading);
    void notifyAdapter();
    void setAdapter();
    ArrayList<LeaveRequest> getLeaves();
    String getStartDate();
    String getEndDate();
    String getReason();
    HomeScreen getHomeScreen();
    SwipeRefreshLayout getSwipeRefreshLayout();

    void clearFields();

    void addLeave(LeaveRequest leaveRequest);

    View getRootView();

    String getLeaveType();
}
