/*
 * Loads the user's own attendance, and for role 4 also the attendance permission flags, then
 * copies the reply into the screen's month records and session summary. load fires both requests
 * independently, so updateFabs may arrive before or after the records. Every callback checks view
 * first, so replies that arrive after release do nothing.
 */
package app.attendance;

import android.view.View;

import com.zennolix.models.AttendanceSummary;
import com.zennolix.networkOperations.ApiRequest;
import com.zennolix.ho.R;

import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.ToastUtils;
import user.UserInfo;

/**
 * Presenter of the own-attendance screen: reads the attendance flags, then the session's
 * attendance (attendances/viewV2) into the screen's month records and session summary.
 */
public class AttendanceView {

    /**
     * Set to null by release, and checked at the start of every method that uses it.
     */
    private AttendanceLocationListener view;

    public AttendanceView(AttendanceLocationListener view) {
        this.view = view;
    }

    public void load() {
        if (view == null) {
            return;
        }
        view.showProgress();
        UserInfo userInfo = view.getHomeScreen().userInfo;
        // Only role 4 fetches the permission flags. A failed flag request is ignored, and a
        // missing flag key reads as 0 through optInt.
        if (userInfo.getRoleId() == 4) {
            ApiRequest.getAttendanceFlag(view.getHomeScreen(), (success, response) -> onFlagsLoaded(success, response));
        }
        // The class period matters only for user type 2, who picks one.
        int timeSlotId = userInfo.getRoleId() == 2 ? view.getTimeSlotId() : 0;
        // The progress shown above is hidden only by this request's reply, in onAttendanceLoaded.
        ApiRequest.getAttendance(view.getHomeScreen(), userInfo, timeSlotId, (success, response) -> onAttendanceLoaded(success, response));
    }

    private void onFlagsLoaded(boolean success, Object response) {
        if (view == null || !success) {
            return;
        }
        try {
            JSONObject result = new JSONObject((String) response).getJSONObject("result");
            view.updateFabs(result.optInt("edit_attendance"), result.optInt("take_attendance"), result.optInt("approve_attendance"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills two parallel views of the data: each month's AttendanceSummary with its day records
     * for the month pages, and one summary row per month for the session page. A parse error part
     * way through leaves the months read so far in place without notifyPagerChanged.
     */
    private void onAttendanceLoaded(boolean success, Object response) {
        if (view == null) {
            return;
        }
        if (success) {
            try {
                JSONObject root = new JSONObject((String) response);
                if (root.getBoolean("success")) {
                    JSONObject result = root.getJSONObject("result");
                    // The lists are cleared only on a good reply, so a failed refresh keeps the pages.
                    view.getRecords().clear();
                    AttendanceSummary summary = view.getSummary();
                    summary.getRecords().clear();
                    summary.setTitle(result.optString("session"));
                    // optDouble falls back to 0 when a percentage key is absent.
                    summary.setPresentPercent(result.optDouble("p_per", 0));
                    summary.setAbsentPercent(result.optDouble("a_per", 0));
                    summary.setLeavePercent(result.optDouble("l_per", 0));
                    summary.halfLeavePercent = result.optDouble("hl_per", 0);
                    JSONArray months = result.getJSONArray("ATData");
                    for (int i = 0; i < months.length(); i++) {
                        JSONObject o = months.getJSONObject(i);
                        AttendanceSummary month = new AttendanceSummary();
                        month.setMonth(o.getString("month"));
                        month.setYear(o.getInt("year"));
                        // The title is the month name and the year on two lines.
                        month.setTitle(o.getString("month") + "\n" + o.getString("year"));
                        month.setPresentPercent(o.optDouble("p_per", 0));
                        month.setAbsentPercent(o.optDouble("a_per", 0));
                        month.setLeavePercent(o.optDouble("l_per", 0));
                        month.halfLeavePercent = o.optDouble("hl_per", 0);
                        month.setRecords(new LinkedList<>());
                        // Day records under the keys MonthlyAttendanceFragment reads.
                        JSONArray days = o.getJSONArray("AT");
                        for (int j = 0; j < days.length(); j++) {
                            JSONObject day = days.getJSONObject(j);
                            HashMap<String, String> record = new HashMap<>();
                            record.put("attendance_date", day.getString("date"));
                            record.put("reason", day.optString("reason"));
                            record.put("attendance_status", day.getString("status"));
                            month.getRecords().add(record);
                        }
                        view.getRecords().add(month);
                        // The session page lists each month under the keys YearlyAttendanceAdapter2 reads.
                        HashMap<String, String> row = new HashMap<>();
                        row.put("month", o.getString("month") + " " + o.getString("year"));
                        // optString keeps the server's text, e.g. p_per 92.5 gives "92.5". Absent
                        // keys give "0", except half_leave, which becomes an empty string.
                        row.put("present", o.optString("p_per", "0"));
                        row.put("absent", o.optString("a_per", "0"));
                        row.put("leave", o.optString("l_per", "0"));
                        row.put("half_leave", o.optString("hl_per"));
                        summary.getRecords().add(row);
                    }
                    view.notifyPagerChanged();
                } else {
                    ToastUtils.showMessage(view.getRootView(), root.getJSONObject("messages").getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtils.showMessage(view.getRootView(), R.string.internet_error);
            }
        }
        // These run on failure too, so the spinner and refresh indicator always stop. The empty
        // view shows only when there are no month records.
        view.hideProgress();
        view.getSwipeRefreshLayout().setRefreshing(false);
        view.setNoRecordVisibility(view.getRecords().isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void release() {
        view = null;
    }
}
