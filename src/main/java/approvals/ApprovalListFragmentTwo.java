/*
 * Shows leave approval records in a scrolling list with pull-to-refresh and load-more, and lets
 * each row be approved or rejected. The fragment passes itself to LeaveApprovalController as the
 * ApprovalListView, so the controller works through its getters and setters on the shared list,
 * the loading flag, the page count, the refresh spinner, the bottom loader and the empty view.
 * onViewCreated finds the views and builds the controller, adapter and listeners, then fetches
 * only when the list is empty. Every loadLeaves call here passes 2 as its second argument, and
 * each network action first checks connectivity, showing a toast on the root view when offline.
 */
package approvals;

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

import app.fragments.BaseRecordFragment;
import app.util.EndlessScrollListener;
import app.util.LineDividerDecoration;
import app.util.ToastUtils;
import approval.ApprovalListView;
import approval.LeaveApprovalController;
import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.adapters.ApprovalAdapter;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.Approval;
import network.NetworkUtils;

import java.util.ArrayList;

public class ApprovalListFragmentTwo extends BaseRecordFragment implements ApprovalListView{

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private ApprovalAdapter adapter ;
    /**
     * Backing list handed out by getDataList and emptied by clearData; on recreation the saved
     * copy replaces it before setAdapter runs, so the adapter is built after the restore.
     */
    private ArrayList<Approval> dataList=new ArrayList<>();
    private View rootView;
    /**
     * Changed only through setLoading; while true, a swipe hides its spinner at once and reaching
     * the list end starts no further load.
     */
    private boolean loading = false;
    private ProgressBar bottomLoader;
    private LinearLayout emptyView;
    private MyTextView noRecordText;
    /**
     * Page count given through setTotalPage and kept across saved state; load-more needs it above
     * 1, so at its start value of 0 scrolling never fetches more.
     */
    private int totalPage=0;
    private LeaveApprovalController controller;


    @Override
    public void notifyItemChanged(int position) {
        // Redraws only the row at this adapter position, not the whole list.
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onApprove(View view, int position, String studentId) {
        // When offline, nothing is sent and only the internet toast shows.
        if(NetworkUtils.isConnected(mContext)) {
            // status 1: approve
            controller.updateLeaveStatus(view, position, 1,studentId);
        }else{
            ToastUtils.showMessage(rootView, R.string.internet);
        }
    }

    @Override
    public void onReject(View view, int position, String studentId) {
        // Same flow as onApprove, differing only in the status value.
        if(NetworkUtils.isConnected(mContext)) {
            // status 2: reject
            controller.updateLeaveStatus(view,position,2,studentId);
        }else{
            ToastUtils.showMessage(rootView, R.string.internet);
        }
    }

    @Override
    public void clearData() {
        // Clears in place, so anything holding this same list reference sees it empty too.
        dataList.clear();
    }

    @Override
    public ArrayList<Approval> getDataList() {
        return dataList;
    }

    @Override
    public HomeScreen getHomeScreen() {
        // Casts the host activity; attached to anything other than a HomeScreen, the cast throws
        // ClassCastException.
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
    public void hideBottomLoader() {
        bottomLoader.setVisibility(View.GONE);
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public void notityChangedAdapter() {
        adapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_almanac_updates,container,false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both keys are always written here, so onViewCreated can read them back without checking
        // for them.
        outState.putSerializable("leave_list",dataList);
        outState.putInt("total_page",totalPage);
        super.onSaveInstanceState(outState);
    }

    public void onSwipeRefresh() {
        // While a load runs, the refresh is ignored and its spinner hidden immediately, so the
        // gesture cannot stack a second load on the running one.
        if(!loading)
            if(NetworkUtils.isConnected(mContext)) {
                swipeRefresh.setRefreshing(true);
                // The first argument is false here and for the initial fetch, and true only from
                // onLoadMore.
                controller.loadLeaves(false, 2);
            }
            else{
                swipeRefresh.setRefreshing(false);
                ToastUtils.showMessage(rootView, R.string.internet);
            }
        else
            swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Saved list and page count are restored before the emptiness check below, so saved rows
        // avoid a fresh network fetch.
        if(savedInstanceState !=null) {
            dataList = (ArrayList<Approval>) savedInstanceState.getSerializable("leave_list");
            totalPage = savedInstanceState.getInt("total_page");
        }

        rootView=view;
        // The controller is created before the initial fetch and before any refresh or load-more
        // callback can reach it.
        controller =new LeaveApprovalController(this);
        // setGUI must come first, since setAdapter and setPullToRefreshListener read the
        // recyclerView and swipeRefresh fields it assigns.
        setGUI(rootView);
        setAdapter();
        setPullToRefreshListener();
        if(dataList.size()<1) {
            if (NetworkUtils.isConnected(getHomeScreen())){
                swipeRefresh.setRefreshing(true);
                controller.loadLeaves(false, 2);
            }else {
                // No rows and no connection: the empty view shows instead of a spinner.
                setNoRecordVisibility(View.VISIBLE);
                ToastUtils.showMessage(rootView,R.string.internet);
            }
        }

    }

    public void setAdapter() {
        LinearLayoutManager layoutManager =new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        adapter=new ApprovalAdapter(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new LineDividerDecoration(mContext));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Loads more only when totalPage exceeds 1 and nothing is loading; for example
                // totalPage 4 with loading false calls loadLeaves(true, 2), while totalPage 0 or 1
                // does nothing.
                if(totalPage>1 && !isLoading())
                    if(NetworkUtils.isConnected(mContext)) {
                        controller.loadLeaves(true,2);
                    }else
                        ToastUtils.showMessage(rootView, R.string.internet);

            }
        });
    }

    public void setGUI(View view) {
        recyclerView=(RecyclerView) view.findViewById(R.id.updates);
        swipeRefresh=(SwipeRefreshLayout) view.findViewById(R.id.swiperefersh);
        bottomLoader=(ProgressBar) view.findViewById(R.id.downLoader);
        emptyView=(LinearLayout) view.findViewById(R.id.llEmptyView);
        noRecordText=(MyTextView) view.findViewById(R.id.tvNoRecord);
        // The empty-view message is set once; setNoRecordVisibility later only shows or hides its
        // container.
        noRecordText.setText(R.string.no_leaves);

    }

    @Override
    public void setLoading(boolean loading) {
        this.loading=loading;
    }

    @Override
    public void setNoRecordVisibility(int visibility) {
        // Toggles the whole empty-view container, message included.
        emptyView.setVisibility(visibility);
    }

    public void setPullToRefreshListener() {
        // Sends the swipe gesture through onSwipeRefresh so its loading and connectivity checks
        // apply.
        swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        onSwipeRefresh();
                    }
                }
        );
    }

    @Override
    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    @Override
    public void showBottomLoader() {
        // Bottom progress bar, separate from the pull-to-refresh spinner at the top.
        bottomLoader.setVisibility(View.VISIBLE);
    }
}
