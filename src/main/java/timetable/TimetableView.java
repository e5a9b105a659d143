/*
 * Contract between the timetable screen and whatever fills it: the screen hands out its host
 * activity, section and session ids, refresh and root views, and a string-keyed map of ExamSubject
 * lists, and takes loading, progress, pager-refresh and empty-state calls back.
 */
package timetable;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.models.ExamSubject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The weekly timetable screen as TimetablePresenter fills it: one lesson list per weekday.
 */
public interface TimetableView {
    HomeScreen getHomeActivity();

    String getSectionId();

    String getSessionId();

    void setLoading(boolean loading);

    SwipeRefreshLayout getSwipeRefreshLayout();

    void showProgress();

    void hideProgress();

    HashMap<String, ArrayList<ExamSubject>> getTimetableMap();

    void refreshPagerAdapter();

    View getRootView();

    void setNoRecordVisibility(int visibility);
}
