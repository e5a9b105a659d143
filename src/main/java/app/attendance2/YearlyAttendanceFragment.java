/*
 * Shows one month's attendance summary supplied by the parent AttendanceFragment as a pie chart
 * and a list of day records. onViewAdded takes the summary and its record list, then calls setGUI,
 * updateCenterText, setChartData and setAdapter in that order. The last three use the chart and
 * list views that setGUI looks up. The fragment serves as the YearlyAttendanceSource passed to its
 * adapter, which reads the records through getAttendanceRecords.
 */
package app.attendance2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;
import com.zennolix.adapters.YearlyAttendanceAdapter2;
import com.zennolix.models.AttendanceSummary;
import com.zennolix.ho.R;

import app.util.ChartStyler;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import yearlyattendance.YearlyAttendanceSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import app.fragments.BaseRecordFragment;
import user.UserInfo;

/**
 * A simple {@link Fragment} subclass.
 */
public class YearlyAttendanceFragment extends BaseRecordFragment implements YearlyAttendanceSource {


    View rootView;
    private PieChart pieChart;
    /**
     * Summary taken from the parent; the chart's title and percentages come from it.
     */
    private AttendanceSummary selectedMonth;
    private RecyclerView attendanceList;
    /**
     * The summary's record list, handed out to the adapter through getAttendanceRecords.
     */
    private LinkedList<HashMap<String, String>> dataList;
    private YearlyAttendanceAdapter2 adapter;

    public YearlyAttendanceFragment() {
        // Required empty public constructor
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layout = R.layout.fragment_yearly_attendanc;
        UserInfo userInfo = UserInfo.getInstance(mContext);
        if (!userInfo.hasAccess()) {
            layout = R.layout.empty_layout;
        }
        return inflater.inflate(layout, container, false);
    }

    @Override
    public void onViewAdded(View view, @Nullable Bundle savedInstanceState) {
        // The parent fragment must be an AttendanceFragment, and its summary must not be null,
        // because getRecords is called on it next.
        AttendanceFragment parentFragment = (AttendanceFragment) getParentFragment();
        selectedMonth = parentFragment.getSummary();
        dataList = selectedMonth.getRecords();
        rootView = view;
        // setGUI must come first; the three calls after it use the views it finds.
        setGUI(view);
        updateCenterText();
        setChartData();
        setAdapter();
    }

    /*
     * Sets the text at the center of the pie chart and styles the chart
     * */
    public void updateCenterText() {

        // The summary's title becomes the centre text as it stands, including any line break in
        // it.
        String monthInfo = selectedMonth.getTitle();
        pieChart.setCenterText(monthInfo);
        ChartStyler.stylePieChart(pieChart);
    }

    /*
    * Sets the Attendance details adapter
    * */
    public void setAdapter() {
        // The adapter receives this fragment as its data source, so dataList must already be set.
        adapter = new YearlyAttendanceAdapter2(this);
        attendanceList.setLayoutManager(new LinearLayoutManager(mContext));
        attendanceList.setItemAnimator(new DefaultItemAnimator());
        attendanceList.setAdapter(adapter);
    }

    /*
    * Sets the GUI for the fragment
    * */
    public void setGUI(View view) {
        //Initialize chart
        pieChart = view.findViewById(R.id.chart);
        attendanceList = view.findViewById(R.id.attendanceList);
    }

    /*
    * Sets the data for the pie chart
    * */
    public void setChartData() {

        // Five slices are matched by position to five colours. The holiday slice is fixed at 0, so
        // only the four summary percentages show.
        PieDataSet dataSet;

        //Set chart data
        ArrayList<PieEntry> values = new ArrayList<>();
        values.add(new PieEntry((float) selectedMonth.getPresentPercent(), mContext.getString(R.string.present)));
        values.add(new PieEntry((float) selectedMonth.getAbsentPercent(), mContext.getString(R.string.absent)));
        values.add(new PieEntry((float) selectedMonth.getLeavePercent(), mContext.getString(R.string.leave)));
        values.add(new PieEntry((float) selectedMonth.halfLeavePercent, mContext.getString(R.string.half_leave_full)));
        values.add(new PieEntry(0, mContext.getString(R.string.holiday)));
        dataSet = new PieDataSet(values, "");
        dataSet.V0(0f);
        dataSet.U0(0);
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(ContextCompat.getColor(mContext, R.color.present));
        colors.add(ContextCompat.getColor(mContext, R.color.absent));
        colors.add(ContextCompat.getColor(mContext, R.color.leave));
        colors.add(ContextCompat.getColor(mContext, R.color.half_leave));
        colors.add(ContextCompat.getColor(mContext, R.color.gray_737373));
        dataSet.J0(colors);
        PieData data = new PieData(dataSet);
        data.t(false);
        pieChart.setData(data);
        pieChart.getDescription().setText("");
        pieChart.invalidate();
    }

    @Override
    public LinkedList<HashMap<String, String>> getAttendanceRecords() {
        // Returns the list set in onViewAdded; it is null if that has not run yet.
        return dataList;
    }
}
