/*
 * Shows one list of income rows, either month-wise (type 1) or date-wise (type 2), depending on
 * the "type" argument. It implements IncomeView, so IncomeLoader can fill dataList, toggle the
 * spinner and empty view, and report when a request starts and ends. Pull-to-refresh, the month
 * bottom sheet and the date picker all go through onSwipeRefresh, which sends either the selected
 * month index or the chosen date. The loading and reloadPending flags keep requests from
 * overlapping: a refresh asked for during a request runs once that request ends.
 */
package income;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.charts.PieChart;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.adapters.YearlyAttendanceAdapter4;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import app.fragments.BaseRecordFragment;
import network.NetworkUtils;
import app.util.ChartStyler;
import app.util.ToastUtils;

public class IncomeListFragment extends BaseRecordFragment implements IncomeView {

    private PieChart pieChart;
    private RecyclerView recyclerView;
    private YearlyAttendanceAdapter4 adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MyTextView noRecordText, filterText;
    private LinearLayout emptyLayout;
    private String session;
    private BottomSheetDialog bottomSheetDialog;
    private IncomeLoader incomeLoader;
    private View rootView;
    /**
     * IncomeLoader fills these rows. They are saved under "income_list", and on restore the field
     * is replaced by a new list rather than refilled.
     */
    private ArrayList<HashMap<String, String>> dataList = new ArrayList<>();
    DatePickerDialog datePickerDialog;
    /**
     * loading follows the loader through setLoading. reloadPending records a refresh that was
     * asked for while loading, so that setLoading(false) can run it.
     */
    private boolean loading = false;
    private boolean reloadPending = false;
    /**
     * 1 means month-wise and anything else is treated as date-wise. onViewCreated overwrites the
     * value from the fragment arguments.
     */
    private int type = 1;
    /**
     * Starts as today's date in yyyy-MM-dd form and is sent as the type 2 filter until the date
     * picker sets another date.
     */
    private  String date=new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(System.currentTimeMillis());
    /**
     * Index into months_array of the selected month. It starts at 0 and is sent as a string for
     * type 1.
     */
    private int monthPosition = 0;

    private void showMonthBottomSheet() {
        // Returning early stops a second sheet from stacking on top of one already open.
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
            return;
        View sheetView = getLayoutInflater().inflate(R.layout.bottomsheet_listview_layout, null);
        ListView mListView = (ListView) sheetView.findViewById(R.id.mBottomList);
        final String[] months = getResources().getStringArray(R.array.months_array);
        mListView.setAdapter(new ArrayAdapter(mContext, R.layout.bottomsheet_list_row, months));
        ((MyTextView) sheetView.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
                    bottomSheetDialog.dismiss();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
                    bottomSheetDialog.dismiss();
                // When offline, the sheet still closes, but monthPosition and the filter label
                // stay unchanged.
                if (!NetworkUtils.isConnected(mContext)) {
                    ToastUtils.showToast(mContext, R.string.internet);
                    return;
                }
                    // Picking the month that is already selected does nothing. Otherwise the rows
                    // are cleared at once, so the old month's data is not shown while the new
                    // request loads.
                    if (i != monthPosition) {
                        dataList.clear();
                        adapter.notifyDataSetChanged();
                        filterText.setText(months[i]);
                        monthPosition = i;
                        onSwipeRefresh();
                    }
            }
        });

        bottomSheetDialog = new BottomSheetDialog(mContext);
        bottomSheetDialog.setContentView(sheetView);
        bottomSheetDialog.show();
    }
    public void showDatePicker() {
        final Calendar dateCalendar;
        dateCalendar = Calendar.getInstance(Locale.ENGLISH);
        dateCalendar.setTimeInMillis(System.currentTimeMillis());
        int presentYear = dateCalendar.get(Calendar.YEAR);
        datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {

                // i1 is zero-based, so 1 is added, and single digits get a leading zero. For
                // example, i1=2 gives "03" and i2=5 gives "05".
                String mm = (i1 + 1) > 9 ? (i1 + 1) + "" : "0" + (i1 + 1);
                String dd = i2 > 9 ? i2 + "" : "0" + i2;
                // Stored as year-month-day to match the field's initial format, while the label
                // shows day-month-year.
                IncomeListFragment.this.date = i + "-" + mm + "-" + dd;
                filterText.setText("Current date: " + dd + "-" + mm + "-" + i);
                dataList.clear();
                adapter.notifyDataSetChanged();
                onSwipeRefresh();
            }
        }, presentYear, dateCalendar.get(Calendar.MONTH), dateCalendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show();

        // earliest selectable date is 1 January of the previous year
        dateCalendar.set(presentYear - 1, 0, 1);
        datePickerDialog.getDatePicker().setMinDate(dateCalendar.getTimeInMillis());
    }

    @Override
    public void clearData() {
        dataList.clear();
    }

    @Override
    public void notityChangedAdapter() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setSession(String session) {
        this.session = session;
    }

    @Override
    public void onDataLoaded() {

    }

    @Override
    public HomeScreen getHomeScreen() {
        // The cast requires the host activity to be a HomeScreen, because the loader reads its
        // userInfo.
        return (HomeScreen) getActivity();
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    @Override
    public ArrayList<HashMap<String, String>> getDataList() {
        return dataList;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_school_attendance, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.rootView = view;
        Bundle bundle = getArguments();
        // The arguments must be set, as ApprovalsFragment does. A missing "type" key yields 0,
        // which every type == 1 check treats like date-wise.
        type = bundle.getInt("type");
        incomeLoader = new IncomeLoader(this);
        // The list is restored before the first refresh, so when offline the restored rows keep
        // the empty view hidden.
        if (savedInstanceState != null)
            dataList = (ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("income_list");
        setGUI(view);
        setPullToRefreshListener();
        setAdapter();
        // A fetch runs every time the view is created, including after a restore.
        onSwipeRefresh();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("income_list", dataList);
    }


    @Override
    public void updateChart() {


        // Shows the session string from the last successful response in the chart centre.
        pieChart.setCenterText(session);

        ChartStyler.stylePieChart(pieChart);
    }

    /**
     * Shared by pull-to-refresh and the filters. While a request is in flight, it stops the
     * spinner and loads again once that request finishes. Offline, it shows the empty view only when
     * there is nothing already listed.
     */
    public void onSwipeRefresh() {
        if(!loading) {
            if(!NetworkUtils.isConnected(mContext)){
                getSwipeRefreshLayout().setRefreshing(false);
                ToastUtils.showMessage(rootView, R.string.internet);
                if(dataList.size()<1)
                setNoRecordVisibility(View.VISIBLE);
                return;

            }
            // For type 1 this sends monthPosition as text, e.g. "3". Otherwise it sends the
            // yyyy-MM-dd date.
            incomeLoader.loadIncome(type, type == 1 ? monthPosition + "" : date);
        }
            else {
            reloadPending = true;
            swipeRefreshLayout.setRefreshing(false);
            }
    }

    public void setAdapter() {
        adapter = new YearlyAttendanceAdapter4(this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Reuses an attendance layout. It hides the absent and half-leave columns and the chart frame,
     * then relabels the remaining three headers as income head, amount, and month or date.
     */
    public void setGUI(View view) {
        pieChart = view.findViewById(R.id.chart);
        recyclerView = view.findViewById(R.id.attendanceList);
        swipeRefreshLayout = view.findViewById(R.id.swiperefersh);
        noRecordText = view.findViewById(R.id.tvNoRecord);
        noRecordText.setText(R.string.income_record_not_found);
        emptyLayout = view.findViewById(R.id.llEmptyView);
        filterText = view.findViewById(R.id.tvFilter);
        filterText.setVisibility(View.VISIBLE);
        view.findViewById(R.id.flChart).setVisibility(View.GONE);
        MyTextView month = view.findViewById(R.id.tvMonth);
        MyTextView present = view.findViewById(R.id.tvPresent);
        view.findViewById(R.id.tvAbsent).setVisibility(View.GONE);
        MyTextView leave = view.findViewById(R.id.tvLeave);
        view.findViewById(R.id.tvHLeave).setVisibility(View.GONE);
        month.setText(R.string.income_head);
        present.setText(R.string.amount);
        // The month tab starts labelled "All". The date tab shows the raw yyyy-MM-dd date with a
        // filter icon and a transparent empty-view background.
        if (type == 1) {
            filterText.setText("All");
            leave.setText(R.string.month);
        } else {
            emptyLayout.setBackgroundColor(Color.TRANSPARENT);
            // resource id of the end drawable
            filterText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
            filterText.setText(date);
            leave.setText(R.string.date);
        }
        filterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling clicks for 150 ms swallows a quick second tap. This matters for the
                // date picker, which has no isShowing guard, unlike the month sheet.
                view.setClickable(false);
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setClickable(true);
                    }
                }, 150);
                if (type == 1) showMonthBottomSheet();
                else showDatePicker();
            }
        });
    }

    @Override
    public void setNoRecordVisibility(int visibility) {
        emptyLayout.setVisibility(visibility);
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public void setLoading(boolean loading) {
        this.loading = loading;
        if (!loading && reloadPending) {
            reloadPending = false;
            onSwipeRefresh();
        }
    }

    public void setPullToRefreshListener() {
        // The pull gesture goes through the same path, so it follows the same offline and
        // in-flight rules as the filters.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onSwipeRefresh();
            }
        });
    }


}
