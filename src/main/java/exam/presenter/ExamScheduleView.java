/*
 * Declares what a schedule screen gives its presenter, namely the session and section ids that
 * select the data plus the home screen and root view. It also declares the progress, loading,
 * pull-to-refresh and empty-state controls that the presenter toggles.
 */
package exam.presenter;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.models.ExamGroup;

import java.util.ArrayList;

/**
 * Screen contract for ExamSchedulePresenter. The presenter refills getItems() in place, then calls
 * refreshList.
 */
public interface ExamScheduleView {
    ArrayList<ExamGroup> getItems();

    void refreshList();

    HomeScreen getHomeScreen();

    View getRootView();

    String getSessionId();

    String getSectionId();

    SwipeRefreshLayout getSwipeRefreshLayout();

    void setProgressVisibility(int visibility);

    void setLoading(boolean loading);

    void setNoRecordVisibility(int visibility);
}
