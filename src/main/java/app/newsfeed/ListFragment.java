/*
 * Declares what a news letter or notice feed screen supplies to its presenter and adapter: the
 * feed type and items, attachment opening, the home screen, root and refresh views, the bottom
 * loader and empty-state toggles, and the paging state.
 */
package app.newsfeed;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.models.NewsItem;

import java.util.ArrayList;

/**
 * A news letter or notice feed; driven by NewsFeedPresenter and PostListAdapter.
 */
public interface ListFragment {

    int getFeedType();

    ArrayList<NewsItem> getNewsItems();

    void openAttachments(NewsItem post);

    HomeScreen getHomeScreen();

    View getRootView();

    SwipeRefreshLayout getSwipeRefreshLayout();

    void hideBottomLoader();

    void showBottomLoader();

    void notityChangedAdapter();

    void setAdapter();

    void setGUI(View rootView);

    void setLoading(boolean loading);

    void setNoRecordVisibility(int visibility);

    void setTotalPage(int totalPages);
}
