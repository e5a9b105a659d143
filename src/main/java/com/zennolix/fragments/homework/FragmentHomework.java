/*
 * Lists homework entries (Almanac records) inside HomeScreen, with two modes chosen by the user's
 * role. Role 4 shows class specifications from SpecificationCache, and choosing one opens
 * CreateHomework. Every other role gets an ActivityListPresenter that calls back into the
 * AlmanacView methods here to fill mLatestAlmanacList and toggle loaders. The isLoading flag, set
 * through setLoading, keeps swipe-refresh and scroll paging from starting a load while another is
 * running. Opening an entry starts DetailsScreen with request code 2228, and an OK result from it
 * triggers a refresh.
 */
package com.zennolix.fragments.homework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zennolix.activities.activity_details.DetailsScreen;
import com.zennolix.activities.creation.CreateHomework;
import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.adapters.AlmanacAdapter;
import com.zennolix.adapters.ClassSpecificationAdapter;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.Almanac;
import com.zennolix.models.Specification;
import com.zennolix.networkOperations.ApiRequest;

import java.util.ArrayList;

import app.activity.ActivityListContract;
import app.activity.ActivityListPresenter;
import app.activity.AlmanacView;

import app.fragments.BaseRecordFragment;

import app.util.EndlessScrollListener;
import app.util.LineDividerDecoration;
import app.util.ToastUtils;

import homework.AlmanacPagingView;

import network.NetworkUtils;

import user.UserInfo;

import schooldata.SpecificationCache;

@Keep
public class FragmentHomework extends BaseRecordFragment implements AlmanacView, AlmanacPagingView {

    /**
     * Shared with the adapter and presenter through getAlmanacList; clearData empties it in place.
     */
    private ArrayList<Almanac> mLatestAlmanacList = new ArrayList<>();
    /**
     * Only assigned in the role-4 branch; null otherwise.
     */
    private ArrayList<Specification> specificationList;

    private View mRootView;
    private RecyclerView mRecyclerView;
    private ProgressBar mDownLoader;
    private SwipeRefreshLayout mSwiperefershView;
    private AlmanacAdapter mAlmanacAdapter;
    private MyTextView tvNoRecordFound;
    private LinearLayout llEmptyView;
    private ActivityListContract mAlmanacPresenter;
    private boolean isLoading = false;
    /**
     * Stays 0 until the presenter calls setTotalPage, so scroll paging does nothing before that.
     */
    private int total_page = 0;

    @Override
    public HomeScreen getHomeScreen() {
        return (HomeScreen) getActivity();
    }

    @Override
    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    @Override
    public ArrayList<Almanac> getAlmanacList() {
        return mLatestAlmanacList;
    }

    @Override
    public ArrayList<Specification> getSpecifications() {
        return specificationList;
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwiperefershView;
    }

    @Override
    public void callActivityDetail(final Almanac almanac) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("almanac", almanac);
        // 2228 is matched in onActivityResult to refresh the list.
        startActivityForResult(new Intent(mContext, DetailsScreen.class).putExtras(bundle), 2228);

        // A term id of 0 is handled as unread: after 200 ms the item is set to 1 and the list
        // redrawn, and the read status is sent with the entry's school id. The swipe view only
        // supplies the handler for the delay.
        if (almanac.getTermId() == 0) {
            mSwiperefershView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    almanac.setTermId(1);
                    notityChangedAdapter();
                }
            }, 200);
            ApiRequest.updateReadStatus(mContext, getHomeScreen().userInfo, almanac.getSchoolId());
        }
    }

    @Override
    public void setTotalPage(int total_page) {
        this.total_page = total_page;
    }


    @Override
    public void notityChangedAdapter() {
        mAlmanacAdapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Users without access get an empty layout instead of the list layout.
        if (!UserInfo.getInstance(mContext).hasAccess()) {
            return inflater.inflate(R.layout.empty_layout, container, false);
        } else {
            return inflater.inflate(R.layout.fragment_almanac_updates, container, false);
        }
    }

    @Override
    public void onViewAdded(final View view, @Nullable final Bundle savedInstanceState) {
        mRootView = view;

        if (getHomeScreen().userInfo.getRoleId() == 4) {
            // The cache is looked up with the class-sections JSON from the user's info.
            specificationList = SpecificationCache.getInstance(getHomeScreen().userInfo.getClassSectionsJson()).getSpecifications();
            setGUI(view);
            setClassSpecificationAdapter();
        } else {
            // Mode 3 is passed to the presenter as given; in this branch the presenter drives the
            // loading.
            mAlmanacPresenter = new ActivityListPresenter(this, 3);
            // Needs mSwiperefershView already bound by setGUI, otherwise the listener cannot be
            // set.
            setPullToRefreshListener();
        }
    }

    public void setPullToRefreshListener() {
        mSwiperefershView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onSwipeRefresh();
            }
        });
    }

    public boolean isLoading() {
        return isLoading;
    }

    @Override
    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    @Override
    public void setAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);
        mAlmanacAdapter = new AlmanacAdapter(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new LineDividerDecoration(mContext));
        mRecyclerView.setAdapter(mAlmanacAdapter);
        mRecyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // A load is only triggered when more than one page exists and none is running.
                // Paging passes true to loadActivities, while a swipe refresh passes false.
                if (total_page > 1 && !isLoading()) {
                    if (NetworkUtils.isConnected(mContext))
                        mAlmanacPresenter.loadActivities(true, "");
                    else
                        ToastUtils.showMessage(mRootView, R.string.internet);
                }
            }
        });
    }

    @Override
    public void showBottomLoader() {
        mDownLoader.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideBottomLoader() {
        mDownLoader.setVisibility(View.GONE);
    }

    @Override
    public void setGUI(View view) {
        mRecyclerView = view.findViewById(R.id.updates);
        mSwiperefershView = view.findViewById(R.id.swiperefersh);
        mDownLoader = view.findViewById(R.id.downLoader);
        tvNoRecordFound = view.findViewById(R.id.tvNoRecord);
        tvNoRecordFound.setText(R.string.no_homework_assigned_today);
        llEmptyView = view.findViewById(R.id.llEmptyView);
    }

    @Override
    public void setNoRecordVisibility(final int visibility) {
        llEmptyView.setVisibility(visibility);
    }

    public void onSwipeRefresh() {
        // While a load runs, the spinner is stopped at once and no second request is made;
        // offline, a message is shown instead.
        if (!isLoading) {
            if (NetworkUtils.isConnected(mContext)) {
                mSwiperefershView.setRefreshing(true);
                mAlmanacPresenter.loadActivities(false, "");
            } else {
                mSwiperefershView.setRefreshing(false);
                ToastUtils.showMessage(mRootView, R.string.internet);
            }
        } else {
            mSwiperefershView.setRefreshing(false);
        }
    }


    public void setClassSpecificationAdapter() {
        // No presenter exists in this mode, so pull-to-refresh is switched off.
        mSwiperefershView.setEnabled(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new LineDividerDecoration(mContext));
        mRecyclerView.setAdapter(new ClassSpecificationAdapter(this));
    }

    @Override
    public void createHomework(Specification specification) {
        // Opening the creation screen requires a connection; otherwise only a toast is shown.
        if (NetworkUtils.isConnected(mContext)) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("specification", specification);
            startActivity(new Intent(mContext, CreateHomework.class).putExtras(bundle));
        } else {
            ToastUtils.showToast(mContext, R.string.internet);
        }
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or result is ignored apart from the super call.
        if (requestCode == 2228 && resultCode == Activity.RESULT_OK) {
            onSwipeRefresh();
        }
    }

    @Override
    public void onDestroy() {
        // Both onDestroyView and onDestroy forward to the presenter, so it may receive onDestroy
        // twice; it is null in role-4 mode.
        if (mAlmanacPresenter != null)
            mAlmanacPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (mAlmanacPresenter != null)
            mAlmanacPresenter.onDestroy();
        super.onDestroyView();
    }

    public void clearData() {
        // Does not notify the adapter; callers must call notityChangedAdapter afterwards for the
        // list on screen to update.
        mLatestAlmanacList.clear();
    }
}
