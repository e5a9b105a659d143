/*
 * Shows one attendance type as a list of monthly rows plus a pie chart of the averages across
 * those rows. onViewCreated resolves the type from saved state or arguments, binds views, and
 * wires pull-to-refresh and the adapter. It then calls onSwipeRefresh, which hands off to
 * AttendanceLoader when online. The loader fills dataList through the AttendanceView methods, then
 * calls back into notityChangedAdapter, updateChartCenter and setChartData, so the chart reflects
 * the list as last loaded. The loading flag set by the loader blocks a second request while one is
 * pending.
 */
package attendance;

import android.os.Bundle;
import android.text.TextUtils;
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
import com.zennolix.adapters.YearlyAttendanceAdapter2;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.ArrayList;
import java.util.HashMap;

import app.fragments.BaseRecordFragment;
import network.NetworkUtils;
import app.util.ChartStyler;
import app.util.ToastUtils;

public class SchoolAttendanceFragment extends BaseRecordFragment implements AttendanceView {

    private LinearLayout emptyView;
    private AttendanceLoader loader;
    private PieChart pieChart;
    private RecyclerView attendanceList;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MyTextView noRecordText;
    private int attendanceType;

    /**
     * Set by AttendanceLoader around each request; onSwipeRefresh reads it to refuse overlapping
     * loads.
     */
    private boolean loading = false;

    /**
     * Shared with AttendanceLoader through getDataList, which clears and refills this same list;
     * the whole list is saved on rotation.
     */
    private ArrayList<HashMap<String, String>> dataList = new ArrayList<>();

    private YearlyAttendanceAdapter2 adapter;

    private View rootView;

    private String session;

    /**
     * Each average sums one column's string percentages and divides by the row count: rows with
     * absent "10" and "20" give 15. With no rows the division is 0/0, which gives NaN in float
     * arithmetic. A missing or non-numeric value makes parseFloat throw.
     */
    private float getAverageAbsent() {
        float parsed = 0;

        for (HashMap<String, String> pair : dataList)
            parsed += Float.parseFloat(pair.get("absent"));

        return parsed / dataList.size();
    }

    private float getAverageHalfLeave() {
        float parsed = 0;

        // Half leave is an empty string when the server omitted it, so empty entries count as 0
        // instead of reaching parseFloat.
        for (HashMap<String, String> pair : dataList)
            parsed += TextUtils.isEmpty(pair.get("half_leave")) ? 0 : Float.parseFloat(pair.get("half_leave"));

        return parsed / dataList.size();
    }

    /**
     * The type travels in the arguments bundle so it survives fragment recreation; onViewCreated
     * reads it back when there is no saved state.
     */
    public static SchoolAttendanceFragment newInstance(int type) {
        SchoolAttendanceFragment fragment = new SchoolAttendanceFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);

        return fragment;
    }

    private float getAverageLeave() {
        float parsed = 0;

        for (HashMap<String, String> pair : dataList)
            parsed += Float.parseFloat(pair.get("leave"));

        return parsed / dataList.size();
    }

    private float getAveragePresent() {
        float parsed = 0;

        for (HashMap<String, String> pair : dataList)
            parsed += Float.parseFloat(pair.get("present"));

        return parsed / dataList.size();
    }

    @Override
    public void clearData() {
        dataList.clear();
    }

    @Override
    public ArrayList<HashMap<String, String>> getDataList() {
        return dataList;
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
        return swipeRefreshLayout;
    }

    @Override
    public void setSession(String s) {
        this.session = s;
    }

    @Override
    public void notityChangedAdapter() {
        adapter.notifyDataSetChanged();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_school_attendance, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("type", attendanceType);
        // The list is saved so the recreated screen can show the old rows while the reload, which
        // onViewCreated always starts, is running.
        outState.putSerializable("attendance_list", dataList);
    }

    public void onSwipeRefresh() {
        // A refresh gesture during a pending request only stops the spinner that the gesture
        // started, so requests from this fragment do not overlap.
        if (loading) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }

        if (NetworkUtils.isConnected(mContext))
            loader.loadAttendance(attendanceType);
        else {
            swipeRefreshLayout.setRefreshing(false);
            ToastUtils.showMessage(rootView, R.string.internet);

            // Offline with nothing loaded, the empty view is shown; rows already on screen are
            // kept.
            if (dataList.size() < 1)
                setNoRecordVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootView = view;

        loader = new AttendanceLoader(this);

        // Saved state takes precedence over arguments, restoring both the type and the previously
        // loaded rows.
        if (savedInstanceState != null) {
            attendanceType = savedInstanceState.getInt("type");
            dataList = (ArrayList) savedInstanceState.getSerializable("attendance_list");
        } else
            attendanceType = getArguments().getInt("type");

        // setGUI must run first, because the refresh listener, the empty-view toggle and
        // onSwipeRefresh all use the views it binds.
        setGUI(view);
        setPullToRefreshListener();
        setAdapter();

        // Loads on every view creation, including after a restore.
        onSwipeRefresh();
    }

    @Override
    public void updateChartCenter() {
        // The loader set session from the same response just before calling this.
        pieChart.setCenterText(session);
        ChartStyler.stylePieChart(pieChart);
    }

    public void setAdapter() {
        adapter = new YearlyAttendanceAdapter2(this);
        attendanceList.setLayoutManager(new LinearLayoutManager(mContext));
        attendanceList.setItemAnimator(new DefaultItemAnimator());
        attendanceList.setAdapter(adapter);
    }

    public void setGUI(View view) {
        pieChart = view.findViewById(R.id.chart);
        attendanceList = view.findViewById(R.id.attendanceList);
        swipeRefreshLayout = view.findViewById(R.id.swiperefersh);
        noRecordText = view.findViewById(R.id.tvNoRecord);
        noRecordText.setText(R.string.attendence_record_not_found);
        emptyView = view.findViewById(R.id.llEmptyView);
    }

    @Override
    public void setLoading(boolean b) {
        this.loading = b;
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
    public void setChartData() {
        ArrayList<PieEntry> yValues = new ArrayList<>();

        // Entries are added in the same order as the colours below, so the nth colour paints the
        // nth slice: present, absent, leave, then half leave.
        yValues.add(new PieEntry(getAveragePresent(), mContext.getString(R.string.present)));
        yValues.add(new PieEntry(getAverageAbsent(), mContext.getString(R.string.absent)));
        yValues.add(new PieEntry(getAverageLeave(), mContext.getString(R.string.leave)));
        yValues.add(new PieEntry(getAverageHalfLeave(), mContext.getString(R.string.half_leave_full)));

        PieDataSet dataSet = new PieDataSet(yValues, "");
        dataSet.V0(0f);
        dataSet.U0(0f);

        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(ContextCompat.getColor(mContext, R.color.present));
        colors.add(ContextCompat.getColor(mContext, R.color.absent));
        colors.add(ContextCompat.getColor(mContext, R.color.leave));
        colors.add(ContextCompat.getColor(mContext, R.color.half_leave));

        dataSet.J0(colors);

        PieData data = new PieData(dataSet);
        data.t(false);
        pieChart.setData(data);

        // The empty description hides the chart's default label text; invalidate forces a redraw
        // with the new data.
        pieChart.getDescription().setText("");
        pieChart.invalidate();
    }

}
