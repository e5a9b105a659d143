/*
 * Shows a paged, pull-to-refresh list of Almanac records that can be narrowed to a single date,
 * and hands the loading to an ActivityListContract presenter that reports back through the
 * AlmanacView methods. The presenter is created in onViewAdded and fills the shared almanacs list.
 * It reports paging through setTotalPage and setLoading, and it toggles the bottom loader and the
 * empty view. onViewAdded registers the pull listener on swipeRefresh, and the filter callbacks
 * use the adapter, so setGUI and setAdapter must already have assigned those. Picking or clearing
 * a date empties the list, resets the loading flag and starts a first-page load with the new
 * dateFilter.
 */
package almanac.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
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

import user.UserInfo;

import app.activity.ActivityListContract;
import app.activity.ActivityListPresenter;
import app.activity.AlmanacView;

import app.fragments.BaseRecordFragment;

import app.util.EndlessScrollListener;
import app.util.LineDividerDecoration;
import app.util.ViewUtils2;
import app.util.ToastUtils;

import network.NetworkUtils;

public class AlmanacListFragment extends BaseRecordFragment implements AlmanacView {
    private AlmanacAdapter adapter;
    private ProgressBar bottomLoader;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private View rootView;
    /**
     * The presenter gets this same instance from getAlmanacList, so clearData empties it in place
     * rather than replacing it.
     */
    private ArrayList<Almanac> almanacs = new ArrayList<>();
    private LinearLayout emptyView;
    private ActivityListContract presenter;
    /**
     * Only setLoading changes this to true. While it is true, onSwipeRefresh just stops the
     * spinner and onLoadMore does nothing.
     */
    private boolean loading = false;
    private MyTextView filterView;
    private ImageView clearButton;
    /**
     * An empty string means no date filter. Otherwise it holds the "yyyy-MM-dd 00:00:00" form
     * built in onDateSet, and it is passed unchanged to every load.
     */
    private String dateFilter = "";
    /**
     * Stays 0 until the presenter reports a count, so scroll paging is off before the first
     * response.
     */
    private int totalPage = 0;
    /**
     * Kept so that a repeated tap can dismiss the dialog that is already showing before a new one
     * is built.
     */
    private DatePickerDialog datePicker;

    /**
     * Builds a new dialog that opens on today's date. Its callback applies the chosen day as the
     * filter and reloads from the first page.
     */
    public void showDatePicker() {
        if(datePicker!=null && datePicker.isShowing())
            datePicker.dismiss();

        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Kept in a final local because the same calendar is reused after show() to compute the
        // lowest selectable date.
        final int currentYear=calendar.get(Calendar.YEAR);

        datePicker = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String month;
                // monthOfYear is zero-based, so 1 is added and single digits get a leading zero;
                // for example, index 2 becomes "03".
                if(monthOfYear+1  > 9) {
                    month = (monthOfYear + 1)  + "";
                }else {
                    month = "0" + (monthOfYear + 1);
                }

                String day;
                // The day gets the same padding, so 7 becomes "07". Year Y, month index 2 and day
                // 7 give the filter "Y-03-07 00:00:00" and the label "Y-03-07".
                if(dayOfMonth  > 9) {
                    day = dayOfMonth + "";
                }else day = "0" + dayOfMonth;

                dateFilter = year + "-" + month + "-" + day + " 00:00:00";
                filterView.setText( year + "-" + month + "-" + day);
                // Old rows are dropped and redrawn before the request goes out, so results from
                // the previous filter never mix with the new ones.
                clearData();
                adapter.notifyDataSetChanged();
                clearButton.setVisibility(View.VISIBLE);
                // While a date is set, the filter icon is removed and the clear button takes its
                // place; the clear handler reverses both.
                filterView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                // A running load is for the old filter; the presenter cancels it when this one starts.
                loading = false;
                hideBottomLoader();
                onSwipeRefresh();
            }
        }, currentYear, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        datePicker.show();
        // dates from January 1st of last year up to today
        calendar.set(currentYear-1,0,1);
        datePicker.getDatePicker().setMinDate(calendar.getTimeInMillis());
        // The upper bound is the current instant, so days after today can't be picked.
        datePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
    }

    @Override
    public void callActivityDetail(final Almanac almanac) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("almanac", almanac);
        Intent intent = new Intent(mContext, DetailsScreen.class).putExtras(bundle);
        // 2228: details screen
        startActivityForResult(intent,BaseActivity.ACTION_DETAIL);

        // termId 0 is the only state that triggers updateReadStatus with the item's schoolId. The
        // local change to 1 is posted 200 ms later on swipeRefresh and then redrawn, so this
        // branch runs once per item.
        if(almanac.getTermId()==0) {
            swipeRefresh.postDelayed(new Runnable() {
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
        almanacs.clear();
    }

    @Override
    public ArrayList<Almanac> getAlmanacList() {
        return almanacs;
    }

    @Override
    public HomeScreen getHomeScreen() {
        // Casts the host activity, so hosting this fragment anywhere else throws
        // ClassCastException; it returns null while the fragment is detached.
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
        return swipeRefresh;
    }

    @Override
    public void hideBottomLoader() {
        bottomLoader.setVisibility(View.GONE);
    }

    @Override
    public void notityChangedAdapter() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode== BaseActivity.ACTION_DETAIL && resultCode==Activity.RESULT_OK)
            onSwipeRefresh();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout depends on UserInfo.hasAccess; without access, empty_layout is inflated
        // instead of the list layout.
        return inflater.inflate(UserInfo.getInstance(mContext).hasAccess()?
                R.layout.fragment_almanac_updates : R.layout.empty_layout, container, false);
    }

    @Override
    public void onDestroy() {
        if(presenter!=null)
            presenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if(presenter!=null)
            presenter.onDestroy();
        super.onDestroyView();
    }

    /**
     * Has three outcomes: a load already running only stops the spinner, no network stops it and
     * shows the internet message, and otherwise the spinner starts and a first-page load (false)
     * runs with the current dateFilter.
     */
    public void onSwipeRefresh() {
        if (!loading) {
            if (NetworkUtils.isConnected(mContext)) {
                swipeRefresh.setRefreshing(true);
                presenter.loadActivitiesV2(false, dateFilter, null);
            } else {
                swipeRefresh.setRefreshing(false);
                ToastUtils.showMessage(rootView, R.string.internet);
            }
        } else {
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onViewAdded(View v, @Nullable Bundle savedInstanceState) {
        // 11 is passed to the presenter as is. The presenter must exist before the pull listener
        // can call onSwipeRefresh.
        rootView = v;
        presenter = new ActivityListPresenter(11, this);

        setPullToRefreshListener();
    }

    @Override
    public void setAdapter() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new AlmanacAdapter(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new LineDividerDecoration(mContext));
        recyclerView.setAdapter(adapter);
        // The page and count arguments are ignored; passing true asks the presenter to fetch its
        // own next page.
        recyclerView.addOnScrollListener(new EndlessScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Paging needs more than one page and no load in progress; the date filter stays.
                if (totalPage > 1 && !loading) {
                    if (NetworkUtils.isConnected(mContext)) presenter.loadActivitiesV2(true, dateFilter, null);
                    else ToastUtils.showMessage(rootView, R.string.internet);
                }
            }
        });
    }

    @Override
    public void setGUI(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.updates);
        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swiperefersh);
        bottomLoader = v.findViewById(R.id.downLoader);
        ((MyTextView)v.findViewById(R.id.tvNoRecord)).setText(R.string.record_not_found);
        emptyView = (LinearLayout) v.findViewById(R.id.llEmptyView);

        filterView= v.findViewById(R.id.tvFilter);
        filterView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
        clearButton= v.findViewById(R.id.ivClose);
        clearButton.setImageDrawable(ViewUtils2.tintDrawableFromColorRes(mContext,R.drawable.cross_icon, android.R.color.white));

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
            public void onClick(View v) {
                // Both controls are disabled for 150 ms, so a quick second tap can't open the
                // picker or clear again while the reset below runs.
                filterView.setClickable(false);
                v.setClickable(false);

                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    filterView.setClickable(true);
                    v.setClickable(true);
                    }
                }, 150L);

                // Mirrors the reset in onDateSet, but with an empty filter, so the refresh loads
                // the unfiltered first page.
                dateFilter = "";
                filterView.setText("");
                clearData();
                adapter.notifyDataSetChanged();
                clearButton.setVisibility(View.GONE);
                filterView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
                loading = false;
                hideBottomLoader();
                onSwipeRefresh();
            }
        });
    }

    @Override
    public void setLoading(boolean loading) {
        // Called by the presenter around each request. This flag is what blocks overlapping pull
        // refreshes and page loads.
        this.loading = loading;
    }

    @Override
    public void setNoRecordVisibility(int visibility) {
        emptyView.setVisibility(visibility);
    }

    public void setPullToRefreshListener() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                onSwipeRefresh();
            }
        });
    }

    @Override
    public void setTotalPage(int totalPage) {
        // Paging in onLoadMore stays off unless this is above 1.
        this.totalPage = totalPage;
    }

    @Override
    public void showBottomLoader() {
        bottomLoader.setVisibility(View.VISIBLE);
    }
}
