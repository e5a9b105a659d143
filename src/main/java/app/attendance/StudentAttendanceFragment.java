/*
 * Shows the day's attendance totals as a four-slice pie chart and a list of class-section rows,
 * both filled by AttendanceCountLoader through the map and list this fragment exposes. The loader
 * is created with the view, detached when the view is destroyed, and reports its busy state
 * through setLoading so a refresh cannot start twice. The row list survives recreation through the
 * saved state.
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
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.adapters.YearlyAttendanceAdapter3;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.principal.impli.AttendanceCountLoader;
import com.zennolix.principal.impli.AttendanceCountScreen;

import java.util.ArrayList;
import java.util.HashMap;

import app.fragments.BaseRecordFragment;
import app.util.ChartStyler;
import app.util.ToastUtils;
import network.NetworkUtils;

/**
 * Students tab: a pie chart of the day's total counts and one row per class section, loaded by
 * AttendanceCountLoader for the date in the "date" argument.
 */
public class StudentAttendanceFragment extends BaseRecordFragment implements AttendanceCountScreen {

    /**
     * Filled by the loader through getSummaryMap. It must hold the four total_*_count keys as
     * integer strings before updateChart runs.
     */
    private final HashMap<String, String> summaryMap = new HashMap<>();
    /**
     * Replaced by the saved list in onViewCreated, and shared with the loader through getDataList
     * and clearData.
     */
    private ArrayList<HashMap<String, String>> attendanceList = new ArrayList<>();
    private PieChart pieChart;
    private YearlyAttendanceAdapter3 attendanceAdapter;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout emptyView;
    /**
     * Set by the loader through setLoading. While true, onSwipeRefresh only stops the refresh
     * indicator.
     */
    private boolean loading = false;
    private View rootView;
    private AttendanceCountLoader loader;

    /** Share of one count in the day's total, 0 when nothing is counted. */
    private float percentOf(String key) {
        // Uses integer division, e.g. counts 7, 2, 1 and 0 give a sum of 10, and present gives
        // 7*100/10 = 70. Counts 1, 1, 1 and 0 give 33 each, so the slices can sum to less than
        // 100. A missing or non-numeric count makes Integer.parseInt throw.
        int sum = 0;
        for (String k : new String[]{"total_p_count", "total_a_count", "total_l_count", "total_hl_count"}) {
            sum += Integer.parseInt(summaryMap.get(k));
        }
        return sum == 0 ? 0 : Integer.parseInt(summaryMap.get(key)) * 100 / sum;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_school_attendance, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // Created before the first refresh below, and detached in onDestroyView.
        loader = new AttendanceCountLoader(this);
        if (savedInstanceState != null) {
            // The restored list replaces the empty field before the adapter is built.
            attendanceList = (ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("attendance_list");
        }
        pieChart = view.findViewById(R.id.chart);
        swipeRefresh = view.findViewById(R.id.swiperefersh);
        emptyView = view.findViewById(R.id.llEmptyView);
        ((MyTextView) view.findViewById(R.id.tvNoRecord)).setText(R.string.attendence_record_not_found);
        ((MyTextView) view.findViewById(R.id.tvMonth)).setText("Class");
        swipeRefresh.setOnRefreshListener(this::onSwipeRefresh);
        RecyclerView recyclerView = view.findViewById(R.id.attendanceList);
        attendanceAdapter = new YearlyAttendanceAdapter3(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(attendanceAdapter);
        // The first load runs as soon as the view exists.
        onSwipeRefresh();
    }

    public void onSwipeRefresh() {
        if (loading) {
            swipeRefresh.setRefreshing(false);
            return;
        }
        // When offline, the empty view is shown only if no rows are already on screen.
        if (NetworkUtils.isConnected(mContext)) {
            loader.loadAttendanceCount();
        } else {
            swipeRefresh.setRefreshing(false);
            ToastUtils.showMessage(rootView, R.string.internet);
            if (attendanceList.size() < 1) {
                setNoRecordVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the row list is saved. The summary map and chart are rebuilt by the next load.
        outState.putSerializable("attendance_list", attendanceList);
    }

    @Override
    public void onDestroyView() {
        loader.detach();
        super.onDestroyView();
    }

    @Override
    public void updateChart(String centerText) {
        pieChart.setCenterText(centerText);
        ArrayList<PieEntry> entries = new ArrayList<>();
        entries.add(new PieEntry(percentOf("total_p_count"), summaryMap.get("total_p_count") + " " + mContext.getString(R.string.present)));
        entries.add(new PieEntry(percentOf("total_a_count"), summaryMap.get("total_a_count") + " " + mContext.getString(R.string.absent)));
        entries.add(new PieEntry(percentOf("total_l_count"), summaryMap.get("total_l_count") + " " + mContext.getString(R.string.leave)));
        entries.add(new PieEntry(percentOf("total_hl_count"), summaryMap.get("total_hl_count") + " " + mContext.getString(R.string.half_leave_full)));
        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.V0(0f);
        dataSet.U0(0f);
        // The colours are matched to the slices by position, so this order must follow the entries
        // above.
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(ContextCompat.getColor(mContext, R.color.present));
        colors.add(ContextCompat.getColor(mContext, R.color.absent));
        colors.add(ContextCompat.getColor(mContext, R.color.leave));
        colors.add(ContextCompat.getColor(mContext, R.color.half_leave));
        dataSet.J0(colors);
        PieData data = new PieData(dataSet);
        data.t(false);
        pieChart.setData(data);
        pieChart.getDescription().setText("");
        pieChart.invalidate();
    }

    @Override
    public void animateChart() {
        ChartStyler.stylePieChart(pieChart);
    }

    @Override
    public String getDate() {
        // Reads the "date" argument, so the fragment must be created with its arguments set.
        return getArguments().getString("date");
    }

    @Override
    public int getRole() {
        return 0;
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

    @Override
    public void setLoading(boolean value) {
        loading = value;
    }

    @Override
    public void setNoRecordVisibility(int visibility) {
        emptyView.setVisibility(visibility);
    }
}
