/*
 * Exposes the row list the adapter reads, hooks to clear it and to notify the adapter, and a
 * setter for four collection totals passed as ints. It also exposes the loading, pull-to-refresh
 * and empty-state controls.
 */
package school.fee;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zennolix.activities.homescreen.HomeScreen;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The school fee summary that SchoolFeePresenter fills and FeeStructureAdapter shows.
 */
public interface FeeListFragment {

    ArrayList<HashMap<String, String>> getDataList();

    HomeScreen getHomeScreen();

    View getRootView();

    SwipeRefreshLayout getSwipeRefreshLayout();

    void clearData();

    void notityChangedAdapter();

    void setCollectionSummary(int todayCollections, int weeklyCollections, int totalCollections, int expectedAmount);

    void setLoading(boolean loading);

    void setNoRecordVisibility(int visibility);
}
