package com.zennolix.principal.impli;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zennolix.activities.homescreen.HomeScreen;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A day's attendance counts screen (staff or students): what AttendanceLocationListener,
 * AttendanceCountLoader and YearlyAttendanceAdapter3 call on it.
 */
public interface AttendanceCountScreen {
    void setLoading(boolean loading);

    SwipeRefreshLayout getSwipeRefreshLayout();

    HomeScreen getHomeScreen();

    /** yyyy-MM-dd, or empty for today. */
    String getDate();

    void clearData();

    ArrayList<HashMap<String, String>> getDataList();

    /** total_p_count, total_a_count, total_l_count, total_hl_count. */
    HashMap<String, String> getSummaryMap();

    void notityChangedAdapter();

    /** Redraws the counts chart with the given centre text. */
    void updateChart(String centerText);

    void animateChart();

    View getRootView();

    void setNoRecordVisibility(int visibility);

    /** 2 for staff rows, 0 for class rows. */
    int getRole();
}
