/*
 * Shows one kind of pending request. The "type" argument picks once, in onViewCreated, whether
 * EventRequestApprover or ExpenseApprovalHandler serves this tab. load and changeStatus then route
 * every call to it. That helper fills dataList and drives the flags, page count, loaders and empty
 * view through the ApprovalListView methods. ApprovalAdapter calls onApprove or onReject, which
 * become status 1 or 2 for the same helper.
 */
package approvalsdashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.adapters.ApprovalAdapter;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.Approval;

import java.util.ArrayList;

import app.fragments.BaseRecordFragment;
import app.util.EndlessScrollListener;
import app.util.LineDividerDecoration;
import app.util.ToastUtils;
import approval.ApprovalListView;
import approval.EventRequestApprover;
import approval.ExpenseApprovalHandler;
import network.NetworkUtils;

/**
 * One dashboard tab: pending event requests (EventRequestApprover) or expense requests
 * (ExpenseApprovalHandler), chosen by the "type" argument, paged with pull-to-refresh and
 * load-more.
 */
public class RequestListFragment extends BaseRecordFragment implements ApprovalListView {

    /**
     * Values of the "type" argument. Any value other than EVENTS is handled as expenses.
     */
    static final int EVENTS = 1;
    static final int EXPENSES = 2;

    private int type;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private ApprovalAdapter adapter;
    /**
     * The helper fills and clears this list through getDataList and clearData, and ApprovalAdapter
     * reads it.
     */
    private ArrayList<Approval> dataList = new ArrayList<>();
    private View rootView;
    private boolean loading = false;
    private ProgressBar bottomLoader;
    private LinearLayout emptyView;
    private int totalPage = 0;
    /**
     * Only one of these two is created, matching type, and the other stays null. For that reason
     * every call goes through a type check.
     */
    private EventRequestApprover eventApprover;
    private ExpenseApprovalHandler expenseHandler;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_almanac_updates, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // getArguments() is null when no arguments were set, and then this line throws; the
        // dashboard always sets them.
        type = getArguments().getInt("type");
        if (type == EVENTS)
            eventApprover = new EventRequestApprover(this);
        else
            expenseHandler = new ExpenseApprovalHandler(this);

        recyclerView = view.findViewById(R.id.updates);
        swipeRefresh = view.findViewById(R.id.swiperefersh);
        bottomLoader = view.findViewById(R.id.downLoader);
        emptyView = view.findViewById(R.id.llEmptyView);
        ((MyTextView) view.findViewById(R.id.tvNoRecord)).setText(type == EVENTS ? R.string.no_event_requests : R.string.no_expense_requests);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ApprovalAdapter(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new LineDividerDecoration(mContext));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // A load-more needs more than one page, no request running and rows already shown.
                // Offline, it shows the internet message instead of loading.
                if (totalPage > 1 && !loading && dataList.size() > 0)
                    if (NetworkUtils.isConnected(mContext))
                        load(true);
                    else
                        ToastUtils.showMessage(rootView, R.string.internet);
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onSwipeRefresh();
            }
        });
        // The first page is loaded as soon as the view is built.
        onSwipeRefresh();
    }

    /**
     * true asks the helper for the next page, false for a refresh.
     */
    private void load(boolean loadMore) {
        if (type == EVENTS)
            eventApprover.loadEventRequests(loadMore);
        else
            expenseHandler.loadExpenseRequests(loadMore);
    }

    public void onSwipeRefresh() {
        // The helper sets loading through setLoading. A pull during a request only stops the
        // spinner.
        if (loading) {
            swipeRefresh.setRefreshing(false);
        } else if (NetworkUtils.isConnected(mContext)) {
            swipeRefresh.setRefreshing(true);
            load(false);
        } else {
            swipeRefresh.setRefreshing(false);
            // Offline with nothing loaded, the empty view is shown so the list isn't left blank.
            if (dataList.size() < 1)
                setNoRecordVisibility(View.VISIBLE);
            ToastUtils.showMessage(rootView, R.string.internet);
        }
    }

    /**
     * Offline, the decision is not sent at all. Otherwise the position, status and reason go
     * unchanged to the helper for this tab.
     */
    private void changeStatus(View view, int position, int status, String reason) {
        if (!NetworkUtils.isConnected(mContext)) {
            ToastUtils.showMessage(rootView, R.string.internet);
            return;
        }
        if (type == EVENTS)
            eventApprover.changeStatus(view, position, status, reason);
        else
            expenseHandler.changeStatus(view, position, status, reason);
    }

    @Override
    public void onApprove(View view, int position, String reason) {
        // status 1: approve
        changeStatus(view, position, 1, reason);
    }

    @Override
    public void onReject(View view, int position, String reason) {
        // status 2: reject
        changeStatus(view, position, 2, reason);
    }

    @Override
    public ArrayList<Approval> getDataList() {
        return dataList;
    }

    @Override
    public HomeScreen getHomeScreen() {
        return (HomeScreen) getActivity();
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefresh;
    }

    @Override
    public void clearData() {
        // Only the list is emptied here; the helper calls notityChangedAdapter to redraw.
        dataList.clear();
    }

    @Override
    public void notifyItemChanged(int position) {
        // The helper uses this to redraw only the row whose status changed.
        adapter.notifyItemChanged(position);
    }

    @Override
    public void notityChangedAdapter() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void setNoRecordVisibility(int visibility) {
        emptyView.setVisibility(visibility);
    }

    @Override
    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    @Override
    public void showBottomLoader() {
        bottomLoader.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideBottomLoader() {
        bottomLoader.setVisibility(View.GONE);
    }
}
