/*
 * Shows a list of Almanac entries with pull-to-refresh, more loading on scroll and an optional
 * one-day date filter, while ActivityListPresenter does the fetching. The presenter fills the list
 * returned by getAlmanacList and drives the screen through the view callbacks: setLoading,
 * setTotalPage, the bottom loader and the empty view. selectedDate is sent with every load. The
 * loading flag stops a second load from starting while one runs, and reloadPending turns a filter
 * change made during a load into a fresh reload once that load ends.
 */
package app.almanac;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.activity.ActivityListContract;
import app.activity.ActivityListPresenter;
import app.activity.AlmanacView;
import app.fragments.BaseRecordFragment;
import network.NetworkUtils;
import app.util.EndlessScrollListener;
import app.util.LineDividerDecoration;
import app.util.ToastUtils;
import app.util.ViewUtils2;
import user.UserInfo;

import com.zennolix.activities.BaseActivity;
import com.zennolix.activities.activity_details.DetailsScreen;
import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.adapters.AlmanacAdapter;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.Almanac;
import com.zennolix.networkOperations.ApiRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class AlmanacFragment extends BaseRecordFragment implements AlmanacView {


    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar progressBar;
    private LinearLayout emptyView;
    private View rootView;
    private RecyclerView recyclerView;
    private AlmanacAdapter adapter;
    /**
     * The only list instance; clearData empties it in place, so whoever got it from getAlmanacList
     * sees the same emptied list.
     */
    private ArrayList<Almanac> almanacList = new ArrayList<>();
    private MyTextView filterView;
    private ActivityListContract presenter;
    /**
     * Mirrors the state reported through setLoading; onSwipeRefresh and onLoadMore start nothing
     * while it is true.
     */
    private boolean loading = false;
    /**
     * Set when the date filter changes while a load is running, so setLoading(false) can clear the
     * list and start again.
     */
    private boolean reloadPending = false;
    private int totalPage = 0;
    /**
     * Sent with every load; the clear button resets it to "", and a picked day sets it to a
     * from--to range covering that one day.
     */
    private String selectedDate = "";
    private ImageView clearButton;
    private DatePickerDialog datePickerDialog;

    /**
     * Opens a date picker limited to January 1 of the previous year through now; choosing a day
     * filters the list to that day and reloads it.
     */
    public void showDatePicker() {
        // Dismissing the old dialog first keeps repeated taps from stacking pickers.
        if(datePickerDialog!=null && datePickerDialog.isShowing()) datePickerDialog.dismiss();
        final Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(System.currentTimeMillis());
        int mYear = calendar.get(Calendar.YEAR);
        datePickerDialog = new DatePickerDialog(mContext,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, so it is shifted by one and padded: 3 becomes
                        // "04", and a day of 7 becomes "07".
                        String month = monthOfYear+1 > 9 ? (monthOfYear+1)+"":"0"+(monthOfYear+1);
                        String date = dayOfMonth > 9 ? dayOfMonth+"" : "0"+dayOfMonth;
                        String dateVal = year+"-"+month+"-"+date;
                        // Both ends of the range are the same day, e.g. Y-04-07--Y-04-07 for a
                        // year Y.
                        selectedDate = TextUtils.concat(dateVal,"--",dateVal).toString();
                        filterView.setText(year+"-"+month+"-"+date);
                        clearData();
                        adapter.notifyDataSetChanged();
                        clearButton.setVisibility(View.VISIBLE);
                        filterView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                        // If a load is running, onSwipeRefresh below does nothing, so this flag
                        // makes setLoading(false) restart the load with the new date.
                        reloadPending = loading;
                        onSwipeRefresh();
                    }
                }, mYear, calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
        // The same Calendar is reused to build the lower bound, January 1 of the year before the
        // current one, after its fields were already read for the initial selection.
        calendar.set(mYear -1, Calendar.JANUARY,1);
        datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());

    }

    /**
     * Opens DetailsScreen for the entry under ACTION_DETAIL, whose OK result onActivityResult
     * turns into a reload.
     */
    @Override
    public void callActivityDetail(final Almanac almanac) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("almanac", almanac);
        startActivityForResult(new Intent(mContext, DetailsScreen.class).putExtras(bundle), BaseActivity.ACTION_DETAIL);
        // Only when termId is 0: after 200 ms the entry's termId is set to 1 and the list redrawn,
        // and updateReadStatus is sent with the entry's schoolId and the home screen's user info.
        if (almanac.getTermId() == 0) {
            swipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    almanac.setTermId(1);
                    notityChangedAdapter();
                }
            }, 200);
            ApiRequest.updateReadStatus(mContext, getHomeScreen().userInfo, almanac.getSchoolId());
        }

    }

    public void clearData() {
        almanacList.clear();
    }

    @Override
    public ArrayList<Almanac> getAlmanacList() {
        return almanacList;
    }

    @Override
    public HomeScreen getHomeScreen() {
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
        progressBar.setVisibility(View.GONE);
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public void notityChangedAdapter() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the detail screen finished with RESULT_OK; the current list is not
        // cleared first.
        if (requestCode == BaseActivity.ACTION_DETAIL && resultCode == Activity.RESULT_OK) onSwipeRefresh();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(!UserInfo.getInstance(mContext).hasAccess() ? R.layout.empty_layout : R.layout.fragment_almanac_updates, container, false);
    }

    @Override
    public void onDestroy() {
        // presenter stays null until onViewAdded has run; it is released both here and in
        // onDestroyView.
        if (presenter != null) {
            presenter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.onDestroy();
        }
        super.onDestroyView();
    }

    /**
     * Asks the presenter for a load with the current filter when idle and online, passing false
     * where onLoadMore passes true; otherwise it only stops the refresh spinner and, when offline,
     * shows the no-internet message.
     */
    public void onSwipeRefresh() {
        if (!loading) {
            if (NetworkUtils.isConnected(mContext)) {
                swipeRefreshLayout.setRefreshing(true);
                presenter.loadSpecialActivities(false,selectedDate);
            } else {
                swipeRefreshLayout.setRefreshing(false);
                ToastUtils.showMessage(rootView, R.string.internet);

            }
        } else
            swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onViewAdded(View view, @Nullable Bundle savedInstanceState) {
        rootView = view;
        presenter = new ActivityListPresenter(this, 6);
        setPullToRefreshListener();
    }

    @Override
    public void setAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AlmanacAdapter(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new LineDividerDecoration(mContext));
        recyclerView.setAdapter(adapter);
        // More is fetched only when the presenter has reported more than one page through
        // setTotalPage (it stays 0 until then) and no load is running.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (totalPage > 1 && !isLoading()) {
                    if (NetworkUtils.isConnected(mContext)) presenter.loadSpecialActivities(true,selectedDate);
                    else ToastUtils.showMessage(rootView, R.string.internet);
                }
            }
        });
    }

    @Override
    public void setGUI(View v) {
        recyclerView = v.findViewById(R.id.updates);
        swipeRefreshLayout = v.findViewById(R.id.swiperefersh);
        progressBar = v.findViewById(R.id.downLoader);
        ((MyTextView) v.findViewById(R.id.tvNoRecord)).setText(R.string.no_event_planned);
        emptyView = v.findViewById(R.id.llEmptyView);
        filterView = v.findViewById(R.id.tvFilter);
        filterView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_filter,0);
        clearButton = v.findViewById(R.id.ivClose);
        clearButton.setImageDrawable(ViewUtils2.tintDrawableFromColorRes(mContext, R.drawable.cross_icon, android.R.color.white));
        filterView.setVisibility(View.VISIBLE);
        filterView.setText("");
        filterView.setHint("Filter by date (optional)");
        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Both the filter field and this button ignore taps for 150 ms, so a quick second
                // tap can't reopen the picker or clear again while the reload starts.
                filterView.setClickable(false);
                view.setClickable(false);
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        filterView.setClickable(true);
                        view.setClickable(true);
                    }
                },150);
                // Resets the filter to none and brings back the filter icon that picking a date
                // removed.
                selectedDate = "";
                filterView.setText("");
                clearData();
                adapter.notifyDataSetChanged();
                clearButton.setVisibility(View.GONE);
                filterView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_filter,0);
                // As in the date listener, a running load blocks onSwipeRefresh, so the reload
                // waits for setLoading(false).
                reloadPending = loading;
                onSwipeRefresh();
            }
        });
    }

    /**
     * Records the loading state. When a load ends with a filter change pending, the list is
     * cleared and reloaded; that work is posted to the view's queue, so it runs after this call
     * has returned.
     */
    @Override
    public void setLoading(boolean isLoading) {
        loading = isLoading;
        if (!isLoading && reloadPending) {
            reloadPending = false;
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    clearData();
                    adapter.notifyDataSetChanged();
                    onSwipeRefresh();
                }
            });
        }
    }

    @Override
    public void setNoRecordVisibility(int visibility) {
        emptyView.setVisibility(visibility);
    }

    public void setPullToRefreshListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onSwipeRefresh();
            }
        });
    }

    @Override
    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    @Override
    public void showBottomLoader() {
        progressBar.setVisibility(View.VISIBLE);
    }
}
