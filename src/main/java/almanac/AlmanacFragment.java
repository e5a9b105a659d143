/*
 * Shows a paged list of almanac entries that can be narrowed to a single day. The fragment acts as
 * the view for an ActivityListPresenter, which reads and fills almanacList and reports back
 * through setLoading, setTotalPage, the loader methods and notityChangedAdapter. Pull-to-refresh,
 * the date picker, the clear-filter button and a successful return from the detail screen all go
 * through onSwipeRefresh. The loading flag is shared by every request path, so a new request waits
 * until the presenter clears it. Paging past the first page happens only when no date filter is
 * set.
 */
package almanac;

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
import app.util.EndlessScrollListener;
import app.util.LineDividerDecoration;
import app.util.ToastUtils;
import app.util.ViewUtils2;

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

import network.NetworkUtils;

import user.UserInfo;

/**
 * Only setLoading writes the loading flag, and only setTotalPage writes totalPage. An empty
 * filterDate means no filter, and infinite scrolling checks for that.
 */
public class AlmanacFragment extends BaseRecordFragment implements AlmanacView {


    private View rootView;
    private RecyclerView recyclerView;
    private AlmanacAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar bottomLoader;
    private LinearLayout emptyLayout;
    private MyTextView filterView;

    private ArrayList<Almanac> almanacList = new ArrayList<>();
    private ActivityListContract presenter;
    private boolean loading = false;

    private  int totalPage = 0;
    /**
     * Either empty or a "yyyy-MM-dd 00:00:00" string built in showDatePicker, and handed to the
     * presenter on each request.
     */
    private String filterDate = "";
    private DatePickerDialog datePickerDialog;
    private ImageView closeButton;

    /**
     * Any dialog still on screen is dismissed first, so repeated taps leave only one picker. The
     * dialog opens on today's date.
     */
    public void showDatePicker() {
        if (datePickerDialog != null && datePickerDialog.isShowing()) {
            datePickerDialog.dismiss();
        }
        final Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(System.currentTimeMillis());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePicker months start at zero, so month index 2 becomes 3, padded to "03". A
                // day of 5 likewise becomes "05", giving a filter such as "<year>-03-05 00:00:00".
                month = month + 1;
                String month1 = month > 9 ? month + "" : "0" + month;
                String day1 = day > 9 ? day + "" : "0" + day;

                filterDate = year + "-" + month1 + "-"+day1+" 00:00:00";
                filterView.setText(year + "-" + month1 + "-" + day1);

                // The old rows are dropped before the new request, so unfiltered entries never mix
                // with the filtered ones. The clear button and the missing filter icon then show
                // that a filter is active.
                clearData();
                adapter.notifyDataSetChanged();
                closeButton.setVisibility(View.VISIBLE);
                filterView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);

                onSwipeRefresh();
            }
        }, year, month, day);
        datePickerDialog.show();
        // only dates from January 1st of last year up to today can be picked
        calendar.set(year-1,0,1);
        datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
    }

    @Override
    public void callActivityDetail(final Almanac almanac) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("almanac",almanac);
        startActivityForResult(new Intent(mContext, DetailsScreen.class).putExtras(bundle), BaseActivity.ACTION_DETAIL);
        // An entry with a zero term id is switched to 1 locally 200 ms after launch and the list
        // redraws. The read status is also sent to the server, keyed by the entry's school id.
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

    public void clearData(){
        almanacList.clear();
    }

    @Override
    public ArrayList<Almanac> getAlmanacList() {
        return almanacList;
    }

    @Override
    public HomeScreen getHomeScreen() {
        // The cast assumes the fragment is hosted in HomeScreen; any other host throws here.
        return (HomeScreen)getActivity();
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
        // Only RESULT_OK from the detail screen triggers a reload. A cancelled return keeps the
        // current list.
        if (requestCode == BaseActivity.ACTION_DETAIL
                && resultCode == Activity.RESULT_OK){
            onSwipeRefresh();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        int layout;
        // Users without access get the empty layout instead of the list.
        if (!UserInfo.getInstance(mContext).hasAccess()){
            layout = R.layout.empty_layout;
        }else {
            layout = R.layout.fragment_almanac_updates;
        }

        return inflater.inflate(layout,container, false);
    }

    @Override
    public void onDestroy() {
        // The null check covers the case where onViewAdded never created a presenter. The
        // presenter is also released when only the view is torn down.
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
     * If a load is already running, the spinner is stopped instead of starting a second request.
     * Without a connection the spinner is also stopped and a message is shown. Otherwise the
     * presenter reloads from the start with the current filterDate, passing false where the scroll
     * listener passes true.
     */
    public void onSwipeRefresh() {
        if (!loading) {
            if (NetworkUtils.isConnected(mContext)) {
                swipeRefreshLayout.setRefreshing(true);
                presenter.loadActivitiesV2(false,filterDate,null);
            } else {
                swipeRefreshLayout.setRefreshing(false);
                ToastUtils.showMessage(rootView, R.string.internet);
            }
        } else
            swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * setPullToRefreshListener uses swipeRefreshLayout, so setGUI must already have run on this
     * view.
     */
    @Override
    public void onViewAdded(View view, @Nullable Bundle savedInstanceState) {
        this.rootView = view;
        presenter = new ActivityListPresenter(14, this);
        setPullToRefreshListener();
    }

    @Override
    public void setAdapter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new AlmanacAdapter(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new LineDividerDecoration(mContext));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // totalPage must be above 1, no load may be running and no date filter may be set.
                // A filtered list is therefore never extended by scrolling.
                if (totalPage > 1
                    && !isLoading() && TextUtils.isEmpty(filterDate)) {
                    if (NetworkUtils.isConnected(mContext)) {
                        presenter.loadActivitiesV2(true,filterDate,null);
                    } else {
                        ToastUtils.showMessage(rootView, R.string.internet);
                    }
                }
            }
        });
    }

    @Override
    public void setGUI(View view) {
        recyclerView = view.findViewById(R.id.updates);
        swipeRefreshLayout = view.findViewById(R.id.swiperefersh);
        bottomLoader = view.findViewById(R.id.downLoader);
        MyTextView textView = view.findViewById(R.id.tvNoRecord);
        textView.setText(R.string.record_not_found);

        emptyLayout = view.findViewById(R.id.llEmptyView);

        filterView = view.findViewById(R.id.tvFilter);
        filterView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_filter,0);
        closeButton = view.findViewById(R.id.ivClose);
        closeButton.setImageDrawable(ViewUtils2.tintDrawableFromColorRes(mContext,R.drawable.cross_icon,android.R.color.white));

        filterView.setVisibility(View.VISIBLE);
        filterView.setText("");
        filterView.setHint("Filter by date (optional)");
        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Both the filter text and the close button stop taking clicks for 150 ms. A quick
                // second tap then cannot open a picker or clear the filter again while this reset
                // runs.
                filterView.setClickable(false);
                v.setClickable(false);
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        filterView.setClickable(true);
                        v.setClickable(true);
                    }
                },150);
                // Clearing filterDate puts back the unfiltered, pageable list. The filter icon
                // comes back and the close button is hidden.
                filterDate = "";

                filterView.setText("");

                clearData();
                adapter.notifyDataSetChanged();
                closeButton.setVisibility(View.GONE);
                filterView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_filter,0);

                onSwipeRefresh();
            }
        });
    }

    @Override
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void setNoRecordVisibility(int visibility) {
        // The presenter passes a View visibility constant, which is applied directly to the
        // empty-state layout.
        emptyLayout.setVisibility(visibility);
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
    public void setTotalPage(int pages) {
        this.totalPage = pages;
    }

    @Override
    public void showBottomLoader() {
        bottomLoader.setVisibility(View.VISIBLE);
    }
}
