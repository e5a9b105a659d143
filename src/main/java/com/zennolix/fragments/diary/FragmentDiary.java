/*
 * Diary list fragment that serves as the view for an ActivityListPresenter, which fills the list
 * and switches the loaders through this fragment's getters and callbacks. onViewAdded creates the
 * presenter and wires pull-to-refresh, which uses mSwiperefershView, so setGUI must already have
 * run. For role 4 it also loads the class specifications and updates HomeScreen's action buttons.
 * Reloads come from swipes, from results of child screens and from the endless scroll listener.
 * The shared isLoading flag, set through setLoading, keeps a swipe refresh or a page load from
 * starting while another request is running.
 */
package com.zennolix.fragments.diary;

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
public class FragmentDiary extends BaseRecordFragment implements AlmanacView, AlmanacPagingView {
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwiperefershView;
    private AlmanacAdapter mAlmanacAdapter;
    private ProgressBar mDownLoader;
    private MyTextView tvNoRecordFound;
    private View mRootView;

    /**
     * Filled only for role 4 in onViewAdded, so getSpecifications returns null for every other
     * role.
     */
    private ArrayList<Specification> specificationList;
    /**
     * getAlmanacList hands out this same instance, so whoever fills it changes this list in place;
     * notityChangedAdapter picks the visible view from its size.
     */
    private ArrayList<Almanac> mLatestAlmanacList = new ArrayList<>();
    private ActivityListContract mAlmanacPresenter;
    private boolean isLoading =false;
    /**
     * Stays 0 until setTotalPage is called, and onLoadMore loads more only when it is above 1.
     */
    private int total_page=0;
    private LinearLayout llEmptyView;

    @Override
    public ArrayList<Specification> getSpecifications() {
        return specificationList;
    }

    @Override
    public void createHomework(Specification specification) {
        // When offline, the creation screen is never opened and only a toast is shown.
        if(NetworkUtils.isConnected(mContext)){
            final Bundle bundle = new Bundle();
            bundle.putParcelable("specification",specification);
            startActivity(new Intent(mContext, CreateHomework.class).putExtra(FragmentDiary.class.getName(), true).putExtras(bundle));
        }else {
            ToastUtils.showToast(mContext,R.string.internet);
        }
    }

    @Override
    public void callActivityDetail(final Almanac almanac) {
        final Bundle bundle=new Bundle();
        bundle.putSerializable("almanac",almanac);
        // Request code 2228 is matched in onActivityResult, which refreshes the list when the
        // screen returns RESULT_OK.
        startActivityForResult(new Intent(mContext, DetailsScreen.class).putExtras(bundle),2228);
        // An entry with term id 0 triggers a read-status call to the server for its school id.
        // After 200 ms the local copy's term id is set to 1 and the list is redrawn, so this
        // branch runs only once per item.
        if(almanac.getTermId()==0){
            mSwiperefershView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    almanac.setTermId(1);
                    notityChangedAdapter();
                }
            },200);
            ApiRequest.updateReadStatus(mContext,getHomeScreen().userInfo,almanac.getSchoolId());
        }
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    @Override
    public void notityChangedAdapter() {
        mAlmanacAdapter.notifyDataSetChanged();
        // With an empty list the recycler is hidden and the empty view is shown instead, for
        // example right after clearData.
        if(mLatestAlmanacList.size()>0){
            mRecyclerView.setVisibility(View.VISIBLE);
            setNoRecordVisibility(View.GONE);
        }else {
            mRecyclerView.setVisibility(View.GONE);
            setNoRecordVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showBottomLoader() {
        mDownLoader.setVisibility(View.VISIBLE);
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwiperefershView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1010 refreshes whatever the result code is, while 2000 and 2228 refresh only on
        // RESULT_OK.
        if(requestCode==1010){
            onSwipeRefresh();
        }else if(requestCode==2000&& resultCode== Activity.RESULT_OK){
            onSwipeRefresh();
        }else if(requestCode==2228&& resultCode== Activity.RESULT_OK){
            onSwipeRefresh();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Users without access get empty_layout instead of the diary list layout.
        return inflater.inflate(!UserInfo.getInstance(mContext).hasAccess() ? R.layout.empty_layout : R.layout.fragment_almanac_updates, container, false);
    }

    /**
     * Only empties the list and does not notify the adapter; notityChangedAdapter must follow to
     * redraw the list and show the empty view.
     */
    public void clearData() {
        mLatestAlmanacList.clear();
    }

    @Override
    public ArrayList<Almanac> getAlmanacList() {
        return mLatestAlmanacList;
    }

    @Override
    public void onDestroy() {
        // The presenter is released when the view is torn down and again at destroy. The null
        // check covers a fragment whose onViewAdded never ran.
        if(mAlmanacPresenter !=null){
            mAlmanacPresenter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if(mAlmanacPresenter !=null){
            mAlmanacPresenter.onDestroy();
        }
        super.onDestroyView();
    }

    public boolean isLoading() {
        return isLoading;
    }

    @Override
    public void hideBottomLoader() {
        mDownLoader.setVisibility(View.GONE);
    }

    @Override
    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    @Override
    public void setTotalPage(int total_page) {
        this.total_page=total_page;
    }

    @Override
    public void setNoRecordVisibility(int visibility) {
        llEmptyView.setVisibility(visibility);
    }

    @Override
    public HomeScreen getHomeScreen() {
        return (HomeScreen) getActivity();
    }

    @Override
    public void onViewAdded(View rootView, @Nullable Bundle savedInstanceState) {
        mRootView=rootView;
        // A new presenter is made each time a view is attached, and it is released in
        // onDestroyView.
        mAlmanacPresenter=new ActivityListPresenter(this,9);
        setPullToRefreshListener();
        // A teacher posts a diary for a class: HomeScreen's Add action lists the classes.
        if (getHomeScreen().userInfo.getRoleId() == 4) {
            specificationList = SpecificationCache.getInstance(getHomeScreen().userInfo.getClassSectionsJson()).getSpecifications();
            getHomeScreen().updateActionButtons(1);
        }
    }

    @Override
    public void setAdapter() {
        final LinearLayoutManager linearLayoutManager=new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mAlmanacAdapter = new AlmanacAdapter(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new LineDividerDecoration(mContext));
        mRecyclerView.setAdapter(mAlmanacAdapter);
        // Role 4 users get editable rows with an edit button, in line with the diary-creation path
        // above.
        if (getHomeScreen().userInfo.getRoleId() == 4) {
            mAlmanacAdapter.setEditable(true);
            mAlmanacAdapter.setShowEditButton(true);

        }
        // The page and totalItemsCount arguments are ignored, and each load asks the presenter
        // with true. Whether another page is fetched depends only on total_page and isLoading.
        mRecyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (total_page > 1 && !FragmentDiary.this.isLoading()) {
                    if (NetworkUtils.isConnected(mContext)) {
                        mAlmanacPresenter.loadActivities(true, "");
                    }else {
                        // When offline, the message is shown on the root view and no request is
                        // made.
                        ToastUtils.showMessage(FragmentDiary.this.mRootView,R.string.internet);
                    }
                }
            }
        });
    }

    /**
     * Swaps in the class list and turns off swipe-to-refresh, so onSwipeRefresh cannot reload
     * diary entries over it.
     */
    public void setClassSpecificationAdapter(){
        mSwiperefershView.setEnabled(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new LineDividerDecoration(mContext));
        mRecyclerView.setAdapter(new ClassSpecificationAdapter(this));
    }

    @Override
    public void setGUI(View rootView) {
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.updates);
        mSwiperefershView = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefersh);
        mDownLoader = (ProgressBar) rootView.findViewById(R.id.downLoader);
        tvNoRecordFound=(MyTextView) rootView.findViewById(R.id.tvNoRecord);
        tvNoRecordFound.setText(R.string.no_diary_today);
        llEmptyView=(LinearLayout) rootView.findViewById(R.id.llEmptyView);
    }

    public void setPullToRefreshListener() {
        mSwiperefershView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onSwipeRefresh();
            }
        });
    }

    public void onSwipeRefresh(){
        // While a load is running, the spinner is just cleared, so a swipe never starts a second
        // request.
        if(!isLoading) {
            if (NetworkUtils.isConnected(mContext)) {
                mSwiperefershView.setRefreshing(true);
                // Passes false, whereas the scroll listener passes true when it asks for further
                // pages.
                mAlmanacPresenter.loadActivities(false, "");
            } else {
                mSwiperefershView.setRefreshing(false);
                ToastUtils.showMessage(mRootView, R.string.internet);
            }
        }else {
            mSwiperefershView.setRefreshing(false);
        }
    }
}
