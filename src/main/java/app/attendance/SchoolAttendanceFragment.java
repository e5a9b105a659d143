/*
 * Shows a staff attendance page for the date in its arguments, with a pie chart of present,
 * absent, leave and half-leave counts above a list of records. onViewCreated creates an
 * AttendanceLocationListener bound to this fragment, restores a saved list, finds the views, sets
 * the pull listener and adapter, then triggers a first load through onSwipeRefresh. The fragment
 * hands out its summary map, record list, views and date through the AttendanceCountScreen
 * methods, and takes back loading state, empty-view visibility, chart updates and adapter
 * refreshes through them. The summary map and list are returned by reference, so whoever fills
 * them changes what the chart and adapter show.
 */
package app.attendance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;
import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.adapters.YearlyAttendanceAdapter3;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.principal.impli.AttendanceLocationListener;
import com.zennolix.principal.impli.AttendanceCountScreen;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.ArrayList;
import java.util.HashMap;

import network.NetworkUtils;
import app.util.ChartStyler;
import app.util.ToastUtils;
import app.fragments.BaseRecordFragment;

public class SchoolAttendanceFragment extends BaseRecordFragment implements AttendanceCountScreen {

    /**
     * Must hold total_p_count, total_a_count, total_l_count and total_hl_count as integer strings
     * before any percent method or updateChart runs.
     */
    HashMap<String, String> summaryMap = new HashMap<>();
    private PieChart pieChart;
    private RecyclerView recyclerView;
    private YearlyAttendanceAdapter3 attendanceAdapter;
    /**
     * getDataList, onSaveInstanceState and the restore in onViewCreated all use this same list
     * object.
     */
    private ArrayList<HashMap<String, String>> attendanceList = new ArrayList<>();
    private SwipeRefreshLayout swipeRefresh;
    private MyTextView noRecordText;
    private LinearLayout emptyView;
    /**
     * Set through setLoading; while true, a pull does not start another request.
     */
    private boolean loading = false;

    private View rootView;
    private AttendanceLocationListener locationListener;

    /**
     * Integer division truncates: with 3 present, 1 absent and no leave, the sum is 4 and absent
     * is 1*100/4 = 25.
     */
    private float getAbsentPercent() {
        int present = Integer.parseInt(summaryMap.get("total_p_count"));
        int absent = Integer.parseInt(summaryMap.get("total_a_count"));
        int leave = Integer.parseInt(summaryMap.get("total_l_count"));
        int halfLeave = Integer.parseInt(summaryMap.get("total_hl_count"));
        int sum = present + absent + leave + halfLeave;
        // All-zero counts give 0 for every slice instead of dividing by zero.
        if (sum == 0) {
            return 0;
        } else {
            return absent * 100 / sum;
        }
    }

    /**
     * Same sum as the other percent methods; 1 half leave among 3 records gives 33, truncated from
     * 33.3.
     */
    private float getHalfLeavePercent() {
        int present = Integer.parseInt(summaryMap.get("total_p_count"));
        int absent = Integer.parseInt(summaryMap.get("total_a_count"));
        int leave = Integer.parseInt(summaryMap.get("total_l_count"));
        int halfLeave = Integer.parseInt(summaryMap.get("total_hl_count"));
        int sum = present + absent + leave + halfLeave;
        if (sum == 0) {
            return 0;
        } else {
            return halfLeave * 100 / sum;
        }
    }

    /**
     * Shares the four-count sum; a leave count of 2 out of 8 gives 25.
     */
    private float getLeavePercent() {
        int present = Integer.parseInt(summaryMap.get("total_p_count"));
        int absent = Integer.parseInt(summaryMap.get("total_a_count"));
        int leave = Integer.parseInt(summaryMap.get("total_l_count"));
        int halfLeave = Integer.parseInt(summaryMap.get("total_hl_count"));
        int sum = present + absent + leave + halfLeave;
        if (sum == 0) {
            return 0;
        } else {
            return leave * 100 / sum;
        }
    }

    /**
     * With 3 present out of 4 this returns 75; the four results may add up to less than 100
     * because each is truncated.
     */
    private float getPresentPercent() {
        int present = Integer.parseInt(summaryMap.get("total_p_count"));
        int absent = Integer.parseInt(summaryMap.get("total_a_count"));
        int leave = Integer.parseInt(summaryMap.get("total_l_count"));
        int halfLeave = Integer.parseInt(summaryMap.get("total_hl_count"));
        int sum = present + absent + leave + halfLeave;
        if (sum == 0) {
            return 0;
        } else {
            return present * 100 / sum;
        }
    }

    @Override
    public HashMap<String, String> getSummaryMap() {
        return summaryMap;
    }

    @Override
    public void clearData() {
        attendanceList.clear();
    }

    @Override
    public int getRole() {
        return 2;
    }

    @Override
    public void updateChart(String cCount) {
        pieChart.setCenterText(cCount);
        ArrayList<PieEntry> entries = new ArrayList<>();
        entries.add(new PieEntry(getPresentPercent(), summaryMap.get("total_p_count") + " " + mContext.getString(R.string.present)));
        entries.add(new PieEntry(getAbsentPercent(), summaryMap.get("total_a_count") + " " + mContext.getString(R.string.absent)));
        entries.add(new PieEntry(getLeavePercent(), summaryMap.get("total_l_count") + " " + mContext.getString(R.string.leave)));
        entries.add(new PieEntry(getHalfLeavePercent(), summaryMap.get("total_hl_count") + " " + mContext.getString(R.string.half_leave_full)));
        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.V0(0f);
        dataSet.U0(0f);
        // Colours are added in the same order as the entries: present, absent, leave, half leave.
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(ContextCompat.getColor(mContext, R.color.present));
        colors.add(ContextCompat.getColor(mContext, R.color.absent));
        colors.add(ContextCompat.getColor(mContext, R.color.leave));
        colors.add(ContextCompat.getColor(mContext, R.color.half_leave));
        dataSet.J0(colors);
        PieData data = new PieData(dataSet);
        data.t(false);
        pieChart.setData(data);
        // Clearing the description text keeps it from being drawn on the chart.
        pieChart.getDescription().setText("");
        pieChart.invalidate();
    }

    @Override
    public ArrayList<HashMap<String, String>> getDataList() {
        return attendanceList;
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
    public void notityChangedAdapter() {
        attendanceAdapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_school_attendance, container, false);
    }

    @Override
    public void onDestroy() {
        // The null check covers a fragment destroyed before onViewCreated ever created the
        // listener.
        if (locationListener != null) {
            locationListener.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        locationListener.cancel();
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list of string maps is stored as a Serializable so onViewCreated can restore it
        // without a new request.
        outState.putSerializable("attendance_list", attendanceList);
    }

    public void onSwipeRefresh() {
        // A pull during a load only stops the spinner.
        if (loading) {
            swipeRefresh.setRefreshing(false);
            return;
        }
        // Offline, the empty view appears only when no rows are held, so restored rows stay
        // visible.
        if (NetworkUtils.isConnected(mContext)) {
            locationListener.loadData();
        } else {
            swipeRefresh.setRefreshing(false);
            ToastUtils.showMessage(rootView, R.string.internet);
            if (attendanceList.size() < 1) {
                setNoRecordVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // A new listener is bound on every view creation, replacing the one onDestroyView
        // cancelled.
        locationListener = new AttendanceLocationListener(this);
        // The restore happens before setAdapter and the first refresh so both use the restored
        // list.
        if (savedInstanceState != null) {
            attendanceList = (ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("attendance_list");
        }
        setGUI(view);
        setPullToRefreshListener();
        setAdapter();
        // Starts the first load without waiting for a pull.
        onSwipeRefresh();
    }

    @Override
    public void animateChart() {
        ChartStyler.stylePieChart(pieChart);
    }

    @Override
    public String getDate() {
        // The pager puts an empty string here until a date is picked on the parent screen.
        return getArguments().getString("date");
    }

    public void setAdapter() {
        // The adapter gets the fragment itself, the same object the location listener is bound to.
        attendanceAdapter = new YearlyAttendanceAdapter3(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(attendanceAdapter);
    }

    public void setGUI(View v) {
        pieChart = v.findViewById(R.id.chart);
        recyclerView = v.findViewById(R.id.attendanceList);
        swipeRefresh = v.findViewById(R.id.swiperefersh);
        noRecordText = v.findViewById(R.id.tvNoRecord);
        noRecordText.setText(R.string.attendence_record_not_found);
        emptyView = v.findViewById(R.id.llEmptyView);
        MyTextView name = v.findViewById(R.id.tvMonth), mobile = v.findViewById(R.id.tvPresent), status = v.findViewById(R.id.tvAbsent);
        MyTextView time = v.findViewById(R.id.tvLeave), hLeave = v.findViewById(R.id.tvHLeave);
        // The header row reuses month and count views as Name, Mobile, Status and Time columns;
        // the weights below split the row 0.9 : 1.1 : 1.25 : 1.25, so Name takes 0.9/4.5 = 20% of
        // the width.
        name.setText("Name");
        mobile.setText("Mobile");
        status.setText("Status");
        time.setText("Time");
        ((LinearLayout.LayoutParams) name.getLayoutParams()).weight = 0.9f;
        ((LinearLayout.LayoutParams) mobile.getLayoutParams()).weight = 1.1f;
        ((LinearLayout.LayoutParams) status.getLayoutParams()).weight = 1.25f;
        ((LinearLayout.LayoutParams) time.getLayoutParams()).weight = 1.25f;
        // The half-leave column has no counterpart in the staff list, so it is hidden.
        hLeave.setVisibility(View.GONE);
    }

    @Override
    public void setLoading(boolean value) {
        loading = value;
    }

    @Override
    public void setNoRecordVisibility(int status) {
        // The whole empty layout is toggled, not just noRecordText.
        emptyView.setVisibility(status);
    }

    public void setPullToRefreshListener() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onSwipeRefresh();
            }
        });
    }
}
