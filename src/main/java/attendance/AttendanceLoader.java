/*
 * Fetches month-by-month school attendance for one attendance type and pushes it into an
 * AttendanceView. loadAttendance marks the view as loading, starts its refresh spinner, then
 * issues the request. The callback parses the JSON, swaps the rows into the view's shared list,
 * and refreshes the adapter and chart. Whatever the outcome, it then stops the spinner, clears the
 * loading flag and shows or hides the empty view by row count. The view's loading flag is what
 * lets the fragment ignore refreshes while a request is pending.
 */
package attendance;

import android.view.View;

import com.zennolix.ho.R;
import com.zennolix.networkOperations.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.ToastUtils;

public class AttendanceLoader {

    private AttendanceView view;

    protected AttendanceLoader(AttendanceView view) {
        this.view = view;
    }

    protected void loadAttendance(int attendanceType) {

        if (view == null)
            return;

        view.setLoading(true);
        view.getSwipeRefreshLayout().setRefreshing(true);

        ApiRequest.getSchoolAttendance(view.getHomeScreen(), view.getHomeScreen().userInfo, attendanceType, new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean status, Object result) {

                if (view == null)
                    return;

                if (status) {
                    try {
                        JSONObject json = new JSONObject((String) result);

                        if (json.getBoolean("success")) {
                            json = json.getJSONObject("result");

                            // The session string is stored before the rows so that
                            // updateChartCenter, called below, can show it as the chart's centre
                            // text.
                            view.setSession(json.getString("session"));

                            // Old rows are dropped only on a successful response. A JSON error
                            // in the loop keeps the old rows.
                            ArrayList<HashMap<String, String>> rows = new ArrayList<>();

                            JSONArray jArray = json.getJSONArray("lists");

                            for (int index = 0; index <
                                    jArray.length(); index++) {

                                JSONObject jObject = jArray.getJSONObject(index);

                                HashMap<String, String> map = new HashMap<>();

                                map.put("month", jObject.getString("month"));
                                map.put("present", jObject.getString("p_per"));
                                map.put("absent", jObject.getString("a_per"));
                                map.put("leave", jObject.getString("l_per"));
                                // optString yields an empty string when lh_per is absent, where
                                // getString would throw; the fragment's averaging treats an empty
                                // value as zero.
                                map.put("half_leave", jObject.optString("lh_per"));

                                rows.add(map);
                            }

                            view.clearData();
                            view.getDataList().addAll(rows);

                            view.notityChangedAdapter();

                            view.updateChartCenter();
                            view.setChartData();

                        } else {

                            json = json.getJSONObject("messages");

                            // A success flag of false shows the server's message and leaves the
                            // current rows untouched.
                            ToastUtils.showMessage(view.getRootView(), json.getString("message"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();

                        ToastUtils.showMessage(view.getRootView(), R.string.internet_error);
                    }
                }

                // These steps sit outside the try, so they run after success, server error, JSON
                // failure and a false status alike; a false status shows no message at all.
                view.getSwipeRefreshLayout().setRefreshing(false);
                view.setLoading(false);

                if (view.getDataList().size() < 1)
                    view.setNoRecordVisibility(View.VISIBLE);
                else
                    view.setNoRecordVisibility(View.GONE);
            }
        });
    }
}
