/*
 * Loads the staff attendance counts for the screen's date and writes them into an
 * AttendanceCountScreen. Per-staff rows go into its data list, the four totals go into its summary
 * map, and a month/year label goes to its chart. loadData marks the screen as loading and
 * refreshing before the request. The callback always ends by stopping the refresh, clearing the
 * loading flag and setting the no-record view from the list size. cancel() detaches the screen, so
 * later calls to loadData do nothing and a late response is ignored.
 */
package com.zennolix.principal.impli;

import android.view.View;

import com.zennolix.ho.R;
import com.zennolix.networkOperations.ApiRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.ToastUtils;

public class AttendanceLocationListener {
    /**
     * Set to null by cancel(). Both loadData and the response callback check it before touching
     * the screen.
     */
    private AttendanceCountScreen screen;

    public AttendanceLocationListener(AttendanceCountScreen screen) {
        this.screen = screen;
    }


    public void loadData() {
        if (screen == null) return;
        screen.setLoading(true);
        screen.getSwipeRefreshLayout().setRefreshing(true);
        ApiRequest.getAttendanceCount(screen.getHomeScreen(), screen.getHomeScreen().userInfo, 2, screen.getDate(), new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean success, Object obj) {
                // The response can arrive after cancel(); it is then dropped without any UI
                // change.
                if (screen == null) return;
                // Stays empty if current_date fails to parse, so the chart then gets an empty
                // header.
                String header_month_text = "";
                if (success) {
                    try {
                        JSONObject jSONObject = new JSONObject((String) obj);
                        if (jSONObject.getBoolean("success")) {
                            JSONObject jSONObject2 = jSONObject.getJSONObject("result");
                            // Rows are collected locally. The screen's list is only cleared after
                            // every row and the totals have been parsed.
                            ArrayList<HashMap<String, String>> rows = new ArrayList<>();
                            JSONArray jSONArray = jSONObject2.getJSONArray("staff_info");
                            for (int i = 0; i < jSONArray.length(); i++) {
                                JSONObject json = jSONArray.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<>();
                                // getString throws for a missing name, mobile, image or status
                                // field, which aborts the whole load. The two time fields use
                                // optString and become "" when absent.
                                map.put("first_name", json.getString("first_name"));
                                map.put("last_name", json.getString("last_name"));
                                map.put("mobile_no", json.getString("mobile_no"));
                                // The server's image_url is stored under the "avatar" key.
                                map.put("avatar", json.getString("image_url"));
                                map.put("time", json.optString("time"));
                                map.put("attendance_status", json.getString("attendance_status"));
                                map.put("attendance_time", json.optString("attendance_time"));
                                rows.add(map);
                            }
                            JSONObject json = jSONObject2.getJSONObject("total");
                            // The screen's summary map is changed in place, and each count is
                            // stored as a decimal string.
                            HashMap dataMap = screen.getSummaryMap();
                            dataMap.put("total_p_count", json.getInt("total_p_count") + "");
                            dataMap.put("total_a_count", json.getInt("total_a_count") + "");
                            dataMap.put("total_l_count", json.getInt("total_l_count") + "");
                            dataMap.put("total_hl_count", json.getInt("total_hl_count") + "");
                            try {
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                                Date date = format.parse(jSONObject2.getString("current_date"));
                                format = new SimpleDateFormat("MMM", Locale.ENGLISH);
                                // The header is the abbreviated English month name, a newline,
                                // then the four-digit year, all taken from the server's
                                // current_date.
                                header_month_text = format.format(date) + "\n";
                                format = new SimpleDateFormat("yyyy", Locale.ENGLISH);
                                header_month_text += format.format(date);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // The order matters: the list is replaced before the adapter is
                            // notified, and the chart is updated before it is animated.
                            screen.clearData();
                            screen.getDataList().addAll(rows);
                            screen.notityChangedAdapter();
                            screen.updateChart(header_month_text);
                            screen.animateChart();
                        } else {
                            // A server-side failure shows the server's message and keeps the
                            // previous rows.
                            ToastUtils.showMessage(screen.getRootView(), jSONObject.getJSONObject("messages").getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed response is reported as a network error. The previous rows
                        // stay in the list.
                        ToastUtils.showMessage(screen.getRootView(), R.string.internet_error);
                    }
                }
                // Runs for every outcome, including a failed request, which shows no message. The
                // spinner therefore always stops.
                screen.getSwipeRefreshLayout().setRefreshing(false);
                screen.setLoading(false);
                // The empty-state view depends only on the final list size, so kept old rows also
                // hide it.
                screen.setNoRecordVisibility(screen.getDataList().size() < 1 ? View.VISIBLE : View.GONE);
            }
        });
    }

    public void cancel() {
        screen = null;
    }

}
