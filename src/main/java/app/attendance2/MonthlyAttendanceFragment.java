/*
 * Shows one month of attendance as a calendar with coloured days and a pie chart of percentages.
 * The month list comes either from the parent AttendanceFragment or, when an "attendance" argument
 * is present, from a network request that onAttendanceLoaded parses into one AttendanceSummary per
 * month. setGUI points the calendar at the current date and calls updateMonth, which runs again on
 * every month change. updateMonth finds the matching summary, draws its chart, marks its days and
 * stores it as selectedMonth, so a tapped day can show its reason in a tooltip.
 */
package app.attendance2;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;
import com.zennolix.customViews.RobotoCalendarView;
import com.zennolix.ho.R;
import com.zennolix.networkOperations.ApiRequest;
import com.zennolix.models.AttendanceSummary;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import app.util.ChartStyler;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.fragments.BaseRecordFragment;
import user.UserInfo;

/**
 * A simple {@link Fragment} subclass.
 */
public class MonthlyAttendanceFragment extends BaseRecordFragment {

	private RobotoCalendarView calendarView;
	private PieChart pieChart;
	/**
	 * The single tooltip being tracked; a new day tap replaces it and onDestroyView drops it.
	 */
	SimpleTooltip tooltip;
	/**
	 * Last summary matched by updateMonth. It is kept when a later month has no data, but
	 * findRecordForDate compares full dates, so a tap cannot match a day from another month.
	 */
	private AttendanceSummary selectedMonth;
	/**
	 * One AttendanceSummary per month, either the parent's list or one filled by loadAttendance;
	 * updateMonth searches it.
	 */
	private ArrayList<AttendanceSummary> monthlyRecords;
	/**
	 * Set by both onDestroy and onDestroyView and cleared when a new view is created. The network callback checks it so a
	 * late response does not touch views of a torn-down fragment.
	 */
	private boolean destroyed = false;

	public MonthlyAttendanceFragment() {
		// Required empty public constructor
	}


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Cleared for the new view so a response for a request started from this view is accepted.
		destroyed = false;
		int layout = R.layout.fragment_monthly_attendanc;
		UserInfo userInfo = UserInfo.getInstance(mContext);
		// Users without access get the empty layout instead of the calendar and chart.
		if (!userInfo.hasAccess()) {
			layout = R.layout.empty_layout;
		}
		return inflater.inflate(layout, container, false);
	}

	@Override
	public void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		destroyed = true;
		// The tooltip is anchored to a day image inside this view, so it is handled and the
		// reference dropped together with the view.
		if (tooltip != null) {
			tooltip.M();
			tooltip = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onViewAdded(View view, @Nullable Bundle savedInstanceState) {
		// With the "attendance" argument the fragment loads its own data once. An empty or null
		// list starts a request and returns, and setGUI then runs from the callback. A list
		// already filled from an earlier view is reused directly.
		if (getArguments() != null && getArguments().containsKey("attendance")) {
			if ((monthlyRecords == null) || (monthlyRecords.size() <= 0)) {
				loadAttendance(view);
				return;
			}
		} else {
			// Shares the parent's list; the cast requires the parent fragment to be an
			// AttendanceFragment.
			monthlyRecords = ((AttendanceFragment) getParentFragment()).getRecords();
		}
		setGUI(view);
	}

	private void loadAttendance(View view) {
		ProgressBar loadingBar = view.findViewById(R.id.mLoadingBar);
		loadingBar.setVisibility(View.VISIBLE);
		UserInfo userInfo = getHomeActivity().userInfo;
		// A fresh list is created before the request so the callback appends to it. An onViewAdded
		// call that arrives before the response still sees it empty and starts another request.
		monthlyRecords = new ArrayList<>();
		// The view is captured so the callback can check that it is still the fragment's current
		// view.
		ApiRequest.getAttendance(getHomeActivity(), userInfo, 0, (success, response) -> onAttendanceLoaded(loadingBar, view, success, response));
	}

	/**
	 * On a failed request, or when "success" is false, only the loading bar is hidden and setGUI
	 * is never called. On a JSONException, months parsed so far are dropped and setGUI shows the
	 * empty chart.
	 */
	private void onAttendanceLoaded(ProgressBar loadingBar, View view, boolean success, Object response) {
		// A response for an older, replaced view is ignored, as is one arriving after destruction.
		if (destroyed || view != getView()) {
			//Fragment was destroyed
			return;
		}
		loadingBar.setVisibility(View.GONE);
		if (success) {
			try {
				JSONObject jsonRoot = new JSONObject((String) response);
				// "result" is read before the success flag, so a body without "result" goes to the
				// catch block even when success is false.
				JSONObject result = jsonRoot.getJSONObject("result");
				if (!jsonRoot.getBoolean("success")) {
					return;
				}
				JSONArray AT = result.getJSONArray("ATData");
				for (int i = 0; i < AT.length(); i++) {
					JSONObject o = AT.getJSONObject(i);
					AttendanceSummary monthSummary;
					monthSummary = new AttendanceSummary();
					monthSummary.setMonth(o.getString("month"));
					monthSummary.setYear(o.getInt("year"));
					// For month "Mar" and year 2024 the title is "Mar\n2024". updateMonth matches
					// the month string against the short English month name.
					monthSummary.setTitle(o.getString("month") + "\n" + o.getString("year"));
					// optDouble yields NaN when a percentage key is missing.
					monthSummary.setPresentPercent(o.optDouble("p_per"));
					monthSummary.setAbsentPercent(o.optDouble("a_per"));
					monthSummary.setLeavePercent(o.optDouble("l_per"));
					monthSummary.halfLeavePercent = o.optDouble("hl_per");
					monthSummary.setRecords(new LinkedList<>());

					JSONArray attendanceArray = o.getJSONArray("AT");
					for (int j = 0; j < attendanceArray.length(); j++) {
						JSONObject attendance = attendanceArray.getJSONObject(j);
						// Each day record uses the keys attendance_date (yyyy-MM-dd), reason and
						// attendance_status, which colorCalendarDays and findRecordForDate read.
						HashMap<String, String> data = new HashMap<>();
						data.put("attendance_date", attendance.getString("date"));
						data.put("reason", attendance.getString("reason"));
						data.put("attendance_status", attendance.getString("status"));
						monthSummary.getRecords().add(data);
					}
					monthlyRecords.add(monthSummary);
				}
				setGUI(view);
			} catch (JSONException e) {
				e.printStackTrace();
				// Months parsed before the failure are discarded so a partial year is not shown.
				monthlyRecords.clear();
				setGUI(view);
			}
		}
	}

	protected void setGUI(View view) {
		calendarView = view.findViewById(R.id.calendar);
		// The calendar opens on today's month; updateMonth at the end draws that month.
		Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendarView.setCalendar(calendar);

		calendarView.setRobotoCalendarListener(new RobotoCalendarView.CalendarListener() {
			@Override
			public void onDaySelected(Calendar date) {
				HashMap<String, String> record = findRecordForDate(date);
				// The reason text "null" counts as no reason, so no tooltip is shown for it.
				if (record != null && !TextUtils.isEmpty(record.get("reason")) && !record.get("reason").equalsIgnoreCase("null")) {
					ImageView imageView = calendarView.getDayCircleImage(date);
					// The earlier tooltip is handled before the field is overwritten, so only one
					// is tracked at a time.
					if (tooltip != null) {
						tooltip.M();
					}
					tooltip = new SimpleTooltip.Builder(mContext)
							.B(imageView)
							.F(record.get("reason"))
							.C(true)
							.G(Color.WHITE)
							.E(Gravity.TOP)
							.C(true)
							.H(true)
							.D();
					tooltip.P();
				}
			}

			@Override
			public void onPreviousMonth(Calendar date) {
				// The calendar is refreshed before updateMonth marks the days of the newly shown
				// month.
				calendarView.refresh();
				updateMonth(date);
			}

			@Override
			public void onNextMonth(Calendar date) {
				calendarView.refresh();
				updateMonth(date);
			}
		});

		pieChart = view.findViewById(R.id.chart);
		String monthInfo = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH);
		int year = calendar.get(Calendar.YEAR);
		pieChart.setCenterText(monthInfo + "\n" + year);
		ChartStyler.stylePieChart(pieChart);
		// Draws the starting month with the same lookup used for later month changes.
		updateMonth(calendar);
	}

	/**
	 * Draws four zero slices and one 100 "None" slice in translucent white. The ring stays full
	 * and the legend keeps its labels when a month has no summary. Colours are matched to entries
	 * by position.
	 */
	private void showEmptyChart() {
		PieDataSet dataSet;
		ArrayList<PieEntry> values = new ArrayList<>();
		values.add(new PieEntry(0, getString(R.string.present)));
		values.add(new PieEntry(0, getString(R.string.absent)));
		values.add(new PieEntry(0, getString(R.string.leave)));
		values.add(new PieEntry(0, mContext.getString(R.string.half_leave_full)));
		values.add(new PieEntry(100, "None"));
		dataSet = new PieDataSet(values, "");
		dataSet.V0(0f);
		dataSet.U0(0);
		ArrayList<Integer> colors = new ArrayList<>();
		colors.add(ContextCompat.getColor(mContext, R.color.present));
		colors.add(ContextCompat.getColor(mContext, R.color.absent));
		colors.add(ContextCompat.getColor(mContext, R.color.leave));
		colors.add(ContextCompat.getColor(mContext, R.color.half_leave));
		colors.add(Color.parseColor("#32FFFFFF"));
		dataSet.J0(colors);
		PieData data = new PieData(dataSet);
		data.t(false);
		pieChart.setData(data);
		pieChart.getDescription().setText("");
		pieChart.invalidate();
	}

	private void colorCalendarDays(AttendanceSummary attendanceRecord) {

		// Each record's date is parsed and its day marked by status. P, A, H and PL get their own
		// colours, LH and HL share the half-leave colour, and any other status gets the leave
		// colour.
		for (HashMap<String, String> attendanceRecordItem : attendanceRecord.getRecords()) {
			Calendar c = Calendar.getInstance(Locale.ENGLISH);
			Date attendance_date = null;
			try {
				attendance_date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(attendanceRecordItem.get("attendance_date"));
				c.setTime(attendance_date);

				if (attendanceRecordItem.get("attendance_status").equalsIgnoreCase("P")) {
					calendarView.markDay(c, R.color.present);

				} else if (attendanceRecordItem.get("attendance_status").equalsIgnoreCase("A")) {
					calendarView.markDay(c, R.color.absent);

				} else if (attendanceRecordItem.get("attendance_status").equalsIgnoreCase("H")) {
					calendarView.markDay(c, R.color.gray_737373);

				} else if (attendanceRecordItem.get("attendance_status").equalsIgnoreCase("PL")) {
					calendarView.markDay(c, R.color.preparatory_leave);

				} else if (attendanceRecordItem.get("attendance_status").equalsIgnoreCase("LH") || attendanceRecordItem.get("attendance_status").equalsIgnoreCase("HL")) {
					calendarView.markDay(c, R.color.half_leave);

				} else {
					calendarView.markDay(c, R.color.leave);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * For a date in March 2024 the centre text becomes "March\n2024". The first summary whose
	 * month equals "Mar", ignoring case, with year 2024 is drawn, marked and made selectedMonth.
	 */
	private void updateMonth(Calendar date) {
		String monthInfo = date.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH);
		String shortMonthInfo = date.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.ENGLISH);
		int year = date.get(Calendar.YEAR);
		pieChart.setCenterText(monthInfo + "\n" + year);

		boolean found = false;
		for (AttendanceSummary item : monthlyRecords) {
			if (shortMonthInfo.equalsIgnoreCase(item.getMonth()) && item.getYear() == year) {
				found = true;
				showMonthChart(item);
				colorCalendarDays(item);
				selectedMonth = item;
				break;
			}
		}
		// With no match, only the empty chart is drawn and no days are marked.
		if (!found) {
			showEmptyChart();
		}
	}

	/**
	 * Five slices are matched by position to five colours. The holiday slice is always 0, so only
	 * the four percentages from the summary show.
	 */
	private void showMonthChart(AttendanceSummary info) {
		PieDataSet dataSet;
		ArrayList<PieEntry> values = new ArrayList<>();
		values.add(new PieEntry((float) info.getPresentPercent(), getString(R.string.present)));
		values.add(new PieEntry((float) info.getAbsentPercent(), getString(R.string.absent)));
		values.add(new PieEntry((float) info.getLeavePercent(), getString(R.string.leave)));
		values.add(new PieEntry((float) info.halfLeavePercent, mContext.getString(R.string.half_leave_full)));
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


	/**
	 * Formats the tapped day as yyyy-MM-dd and returns the first record of selectedMonth with that
	 * exact string. For 5 March 2024, "2024-03-05" matches, while a stored "2024-3-5" would not.
	 */
	private HashMap<String, String> findRecordForDate(Calendar date) {
		if (selectedMonth == null) {
			return null;
		}
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		String searchDateStr = simpleDateFormat.format(date.getTime());
		for (HashMap<String, String> record : selectedMonth.getRecords()) {
			String recordDateStr = record.get("attendance_date");
			if (recordDateStr.equalsIgnoreCase(searchDateStr)) {
				return record;
			}
		}
		return null;
	}
}
