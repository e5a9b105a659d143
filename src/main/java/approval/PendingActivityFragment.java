/*
 * Lists pending homework with the almanac updates layout. It hands its list, views and adapter to
 * ActivityApprovalHandler through the AlmanacView methods. The handler fills almanacList and
 * reports back through setLoading, setTotalPage, the loaders and setNoRecordVisibility, and these
 * decide whether a pull or a scroll may start another request. The handler is created first, then
 * setGUI finds the views and setAdapter wires the list, then the first refresh runs. onDestroyView
 * detaches the handler.
 */
package approval;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.adapters.AlmanacAdapter;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.Almanac;

import java.util.ArrayList;

import app.activity.AlmanacView;
import app.fragments.BaseRecordFragment;
import app.util.EndlessScrollListener;
import app.util.LineDividerDecoration;
import app.util.ToastUtils;
import network.NetworkUtils;

/**
 * Homework waiting for approval (v1/activity/pendingHomeworks), each row with approve and reject;
 * ActivityApprovalHandler loads the pages and sends the decision.
 */
public class PendingActivityFragment extends BaseRecordFragment implements AlmanacView {

    private View rootView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar bottomLoader;
    private LinearLayout emptyLayout;
    private AlmanacAdapter adapter;
    private ActivityApprovalHandler handler;
    private final ArrayList<Almanac> almanacList = new ArrayList<>();
    private boolean loading = false;
    private int totalPage = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_almanac_updates, container, false);
    }

    @Override
    public void onViewAdded(View view, @Nullable Bundle savedInstanceState) {
        rootView = view;
        // The handler must exist before setAdapter, which passes it to AlmanacAdapter and gives it
        // the adapter.
        handler = new ActivityApprovalHandler(this);
        setGUI(view);
        setAdapter();
        swipeRefreshLayout.setOnRefreshListener(this::onSwipeRefresh);
        // The first page loads as soon as the view is ready, the same way a pull does.
        onSwipeRefresh();
    }

    public void onSwipeRefresh() {
        // The loading flag is set by the handler through setLoading. A pull during a request only
        // stops the spinner, so only one request is in flight.
        if (loading) {
            swipeRefreshLayout.setRefreshing(false);
        } else if (NetworkUtils.isConnected(mContext)) {
            swipeRefreshLayout.setRefreshing(true);
            // false is the refresh load; onLoadMore passes true for the next page.
            handler.loadPendingActivities(false);
        } else {
            swipeRefreshLayout.setRefreshing(false);
            ToastUtils.showMessage(rootView, R.string.internet);
        }
    }

    @Override
    public void onDestroyView() {
        // The handler is null only if onViewAdded never ran.
        if (handler != null) handler.detachFragment();
        super.onDestroyView();
    }

    /**
     * Left empty, so tapping a pending homework row opens no detail.
     */
    @Override
    public void callActivityDetail(Almanac almanac) {
    }

    @Override
    public ArrayList<Almanac> getAlmanacList() {
        // The handler fills this one final list instance, which the adapter shows.
        return almanacList;
    }

    @Override
    public HomeScreen getHomeScreen() {
        // The cast requires the host activity to be a HomeScreen; any other host throws
        // ClassCastException.
        return (HomeScreen) getActivity();
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    @Override
    public void hideBottomLoader() {
        bottomLoader.setVisibility(View.GONE);
    }

    @Override
    public void showBottomLoader() {
        bottomLoader.setVisibility(View.VISIBLE);
    }

    @Override
    public void notityChangedAdapter() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AlmanacAdapter(this, handler);
        // The fragment and the handler share one adapter, so the handler can refresh rows itself.
        handler.setAdapter(adapter);
        recyclerView.addItemDecoration(new LineDividerDecoration(mContext));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // A load-more needs more than one page, no request running, rows already shown and
                // a connection. Otherwise the scroll is ignored without any message.
                if (totalPage > 1 && !loading && !almanacList.isEmpty() && NetworkUtils.isConnected(mContext))
                    handler.loadPendingActivities(true);
            }
        });
    }

    @Override
    public void setGUI(View view) {
        // These views must be found before setAdapter and onSwipeRefresh use them.
        recyclerView = view.findViewById(R.id.updates);
        swipeRefreshLayout = view.findViewById(R.id.swiperefersh);
        bottomLoader = view.findViewById(R.id.downLoader);
        emptyLayout = view.findViewById(R.id.llEmptyView);
        ((MyTextView) view.findViewById(R.id.tvNoRecord)).setText(R.string.no_pending_homework);
    }

    @Override
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void setNoRecordVisibility(int visibility) {
        emptyLayout.setVisibility(visibility);
    }

    @Override
    public void setTotalPage(int pages) {
        // A total of 0 or 1 pages keeps onLoadMore from ever requesting more.
        totalPage = pages;
    }
}
