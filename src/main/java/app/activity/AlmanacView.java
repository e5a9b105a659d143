/*
 * Declares what an almanac list screen must supply to the code that drives it: the Almanac list
 * and its detail opening, the recycler, refresh and root views, the bottom loader and empty-state
 * toggles, and the loading flag and page total used for paging.
 */
package app.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.models.Almanac;

import java.util.ArrayList;

/**
 * A screen listing activities (almanac entries); driven by ActivityListPresenter, AlmanacAdapter and
 * ActivityApprovalHandler.
 */
public interface AlmanacView {

    void callActivityDetail(Almanac almanac);

    ArrayList<Almanac> getAlmanacList();

    HomeScreen getHomeScreen();

    RecyclerView getRecyclerView();

    View getRootView();

    SwipeRefreshLayout getSwipeRefreshLayout();

    void hideBottomLoader();

    void showBottomLoader();

    void notityChangedAdapter();

    void setAdapter();

    void setGUI(View view);

    void setLoading(boolean loading);

    void setNoRecordVisibility(int visibility);

    void setTotalPage(int pages);
}
