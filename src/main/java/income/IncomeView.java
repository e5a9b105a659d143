package income;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zennolix.activities.homescreen.HomeScreen;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The income list that IncomeLoader fills and YearlyAttendanceAdapter4 shows: rows of
 * income_head, amount, month and color.
 */
public interface IncomeView {

    ArrayList<HashMap<String, String>> getDataList();

    HomeScreen getHomeScreen();

    View getRootView();

    SwipeRefreshLayout getSwipeRefreshLayout();

    void clearData();

    void notityChangedAdapter();

    void onDataLoaded();

    void setLoading(boolean loading);

    void setNoRecordVisibility(int visibility);

    void setSession(String session);

    void updateChart();
}
