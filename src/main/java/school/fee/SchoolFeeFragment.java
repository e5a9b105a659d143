/*
 * Shows a list of monthly fee rows and four collection totals, holding both in this fragment while
 * SchoolFeePresenter fetches and parses them. onViewCreated restores any saved rows and totals,
 * wires the views, and then either starts a load through onSwipeRefresh or redraws the kept
 * totals. The presenter writes into the list through getDataList and clearData, then calls
 * notityChangedAdapter, setCollectionSummary and the refresh and empty-view setters. The loading
 * flag it sets stops a second pull from starting a request that would overlap the first.
 */
package school.fee;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.fragments.BaseRecordFragment;
import network.NetworkUtils;
import app.util.ToastUtils;

import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.adapters.FeeStructureAdapter;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fragment to display Monthly fees and weekly collections.
 */

 public class SchoolFeeFragment extends BaseRecordFragment implements FeeListFragment {
    private SchoolFeePresenter presenter;
    private LinearLayout emptyView;

    private MyTextView todayCollectionText;
    private MyTextView weeklyCollectionText;
    private MyTextView totalCollectionText;
    private MyTextView expectedAmountText;

    private MyTextView noRecordText;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FeeStructureAdapter adapter;

    /**
     * A value of -1 marks a total that has not been received yet. animateCount shows it as "--",
     * and onSaveInstanceState keeps it, so a recreated fragment still shows "--".
     */
    private int todayCollections = -1;
    private int weeklyCollections = -1;
    private int totalCollections = -1;
    private int expectedAmount = -1;

    private View rootView;
    /**
     * The presenter fills this list in place through getDataList and clearData. onViewCreated
     * swaps in the saved list before the presenter is created, so the presenter only ever works on
     * the restored instance.
     */
    private ArrayList<HashMap<String, String>> dataList = new ArrayList<>();
    /**
     * Set to true by the presenter when a request starts and back to false when its callback ends;
     * while it is true, onSwipeRefresh will not start another request.
     */
    private boolean loading = false;

@Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_school_fee, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the rows and the summary lets onViewCreated skip the network load after the
        // fragment is recreated.
        outState.putSerializable("data_list", dataList);
        // The order is today, weekly, total, expected, and onViewCreated reads indexes 0 to 3 in
        // the same order.
        outState.putIntArray("collections", new int[]{todayCollections, weeklyCollections, totalCollections, expectedAmount});
    }


    public void onSwipeRefresh() {//reloads data unless a load is already running
        // A pull while a request is pending only stops the spinner; the pending request still
        // updates the list when it returns.
        if (loading) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        if (NetworkUtils.isConnected(mContext)) {
            presenter.loadSchoolFee();
        } else {
            swipeRefreshLayout.setRefreshing(false);
            ToastUtils.showMessage(rootView, R.string.internet);

            // Offline with no rows shows the empty view. Offline with rows already present leaves
            // those rows on screen.
            if (dataList.size() < 1)
                setNoRecordVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null) {
            // Restoring here, before the row-count check below, lets a recreated fragment that had
            // rows skip the network load entirely.
            dataList = (ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("data_list");
            int[] collections = savedInstanceState.getIntArray("collections");
            todayCollections = collections[0];
            weeklyCollections = collections[1];
            totalCollections = collections[2];
            expectedAmount = collections[3];
        }

        rootView = view;
        presenter = new SchoolFeePresenter(this);
        setGUI(view);
        setPullToRefreshListener();
        setAdapter();

        // With no rows, the spinner is turned on by hand because setRefreshing(true) does not fire
        // the refresh listener, and the load is then started as if the user had pulled.
        if (dataList.size() < 1) {
            swipeRefreshLayout.setRefreshing(true);
            onSwipeRefresh();
        } else {
            // Kept rows skip the load, so the kept summary is drawn once the view is shown.
            view.post(this::updateCollectionViews);
        }
    }

    /**
     * method to set bellow view variables
     */
    public void setGUI(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.mRecyclerView);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefersh);
        noRecordText = (MyTextView) view.findViewById(R.id.tvNoRecord);
        noRecordText.setText(R.string.fee_record_not_found);
        emptyView = (LinearLayout) view.findViewById(R.id.llEmptyView);
        todayCollectionText = (MyTextView) view.findViewById(R.id.tvTodayCollection);
        weeklyCollectionText = (MyTextView) view.findViewById(R.id.tvWeaklyCollection);
        totalCollectionText = (MyTextView) view.findViewById(R.id.tvTotalCollection);
        expectedAmountText = (MyTextView) view.findViewById(R.id.tvExpectedAmount);
    }


    /**
     * method to set listener on pull to refresh to trigger refersh method.
     */

    public void setPullToRefreshListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onSwipeRefresh();
            }
        });
    }


    /**
     * method to set adapter on recycle view
     */
    public void setAdapter() {
        adapter = new FeeStructureAdapter(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void setLoading(boolean status) {
        loading = status;
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public ArrayList<HashMap<String, String>> getDataList() {
        return dataList;
    }

    @Override
    public void clearData() {
        dataList.clear();
    }

    @Override
    public HomeScreen getHomeScreen() {
        // The cast requires the hosting activity to be a HomeScreen. The presenter uses it both as
        // the request context and as the source of userInfo.
        return (HomeScreen) getActivity();
    }

    @Override
    public void notityChangedAdapter() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setNoRecordVisibility(int visibility) {
        emptyView.setVisibility(visibility);
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    /**
     * Called by the presenter after a successful parse. The values are stored before anything is
     * drawn, so they are saved with the state and can be redrawn after a restore even if the views
     * are not visible now.
     */
    @Override
    public void setCollectionSummary(int todayCollections, int weeklyCollections, int totalCollections, int expectedAmount) {
        this.todayCollections = todayCollections;
        this.weeklyCollections = weeklyCollections;
        this.totalCollections = totalCollections;
        this.expectedAmount = expectedAmount;
        updateCollectionViews();
    }

    public void updateCollectionViews() {//auto give up if views not set yet or fragment not visible to user
        // When the fragment is hidden, drawing is skipped but the values stay in the fields; the
        // restore path redraws them later with view.post.
        if (weeklyCollectionText == null || todayCollectionText == null || totalCollectionText == null || !isVisible())
            return;

        animateCount(todayCollectionText, todayCollections);
        animateCount(weeklyCollectionText, weeklyCollections);
        animateCount(totalCollectionText, totalCollections);

        // An expected amount of zero is shown as text instead of being animated. A value of -1
        // still goes to animateCount, which gives "--".
        if (expectedAmount == 0)
            expectedAmountText.setText("Not Available");
        else
            animateCount(expectedAmountText, expectedAmount);
    }


    private void animateCount(final TextView textView, final int value) {//Method to update values with animation using ValueAnimator.AnimatorUpdateListener
        // Values below 1 are not animated: -1 shows "--", and 0 or any negative number is shown as
        // written, so 0 gives "0".
        if (value < 1) {
            textView.setText(value == -1 ? "--" : String.valueOf(value));
            return;
        }

        ValueAnimator valueAnimator = new ValueAnimator();
        // Animates from 0 up to the value, and each update writes the current animated value as
        // text. For example, a value of 1200 counts up over 2.5 s after a 0.5 s delay.
        valueAnimator.setObjectValues(0, value);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {//implement listener to get update call
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                textView.setText(String.valueOf(animation.getAnimatedValue()));//set value to text view
            }
        });
        valueAnimator.setStartDelay(500);//delay to start animation
        valueAnimator.setDuration(2500);//animation time in millies
        valueAnimator.start();//start animation
    }
}
