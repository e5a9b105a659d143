/*
 * Contract through which AttendanceLoader reads the host screen and the shared row list, and
 * drives the fragment's spinner, loading flag, adapter, chart and empty view after each response.
 */
package attendance;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zennolix.activities.homescreen.HomeScreen;

import java.util.ArrayList;
import java.util.HashMap;

public interface AttendanceView {
    void clearData();

    ArrayList<HashMap<String, String>> getDataList();

    HomeScreen getHomeScreen();

    View getRootView();

    SwipeRefreshLayout getSwipeRefreshLayout();

    void setSession(String session);

    void notityChangedAdapter();

    void updateChartCenter();

    void setLoading(boolean b);

    void setNoRecordVisibility(int visibility);

    void setChartData();
}
