/*
 * Fetches per-class attendance counts for the date the screen holds and pushes them into an
 * AttendanceCountScreen. loadAttendanceCount turns the loading and refresh indicators on and asks
 * ApiRequest for the counts. Its callback parses the student_info rows, the totals and the server
 * date, then hands them to the screen's list, summary map and chart. detach clears the held screen
 * so a response that arrives later is dropped. The screen field is the only state and is checked
 * again inside every callback.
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

public class AttendanceCountLoader {

    private AttendanceCountScreen view;

    public AttendanceCountLoader(AttendanceCountScreen view) {
        this.view = view;
    }

    public void loadAttendanceCount() {

        if (view == null) {
            return;
        }
        view.setLoading(true);
        view.getSwipeRefreshLayout().setRefreshing(true);
        // The 0 argument is passed as is, and the date comes from the screen, so the result
        // belongs to whichever date the screen holds when the request starts.
        ApiRequest.getAttendanceCount(view.getHomeScreen(), view.getHomeScreen().userInfo, 0, view.getDate(), new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean isSuccessful, Object extras) {

                // The request can finish after detach. Returning here leaves the indicators
                // untouched, since the screen is gone.
                if (view == null) {
                    return;
                }

                // Stays empty if the server date cannot be parsed, so updateChart then receives an
                // empty label.
                String currentDate = "";

                if (isSuccessful) {
                    try {
                        JSONObject object = new JSONObject((String) extras);

                        // A false success flag shows the server's message and leaves the list, the
                        // summary and the chart as they were.
                        if (object.getBoolean("success")) {
                            JSONObject result = object.getJSONObject("result");

                            ArrayList<HashMap<String, String>> rows = new ArrayList<>();

                            JSONArray infoArray = result.getJSONArray("student_info");
                            JSONObject infoObject;


                            for (int i = 0; i < infoArray.length(); i++) {
                                infoObject = infoArray.getJSONObject(i);

                                HashMap<String, String> hashMap = new HashMap<>();
                                String name = infoObject.getString("class_name");
                                // This is a substring match anywhere in the name: "5" becomes
                                // "Class 5", while "Class 5" is left unchanged.
                                if (!name.contains("Class")) {
                                    name = "Class " + name;
                                }
                                hashMap.put("class_name", name);
                                hashMap.put("section_name", infoObject.getString("section_name"));
                                hashMap.put("p_count", infoObject.getString("p_count"));
                                hashMap.put("a_count", infoObject.getString("a_count"));
                                // optString gives an empty string when the leave counts are
                                // absent, whereas missing class, section, present or absent values
                                // throw JSONException.
                                hashMap.put("l_count", infoObject.optString("l_count"));
                                hashMap.put("hl_count", infoObject.optString("hl_count"));

                                rows.add(hashMap);
                            }

                            JSONObject totalObject = result.getJSONObject("total");
                            // The screen's own summary map is changed in place, one key at a time,
                            // so a missing total key throws after the earlier keys were already
                            // replaced.
                            HashMap<String, String> hashMap = view.getSummaryMap();
                            hashMap.put("total_p_count", "" + totalObject.getInt("total_p_count"));
                            hashMap.put("total_a_count", "" + totalObject.getInt("total_a_count"));
                            hashMap.put("total_l_count", "" + totalObject.getInt("total_l_count"));
                            hashMap.put("total_hl_count", "" + totalObject.getInt("total_hl_count"));

                            // Month and year of the server date, on two lines
                            try {
                                String myFormat = "yyyy-MM-dd";
                                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
                                Date date1 = sdf.parse(result.getString("current_date"));
                                String myFormat2 = "MMM";
                                SimpleDateFormat sdf2 = new SimpleDateFormat(myFormat2, Locale.ENGLISH);
                                // Produces the English three-letter month abbreviation, a newline
                                // and the four-digit year, so the chart label spans two lines.
                                currentDate = sdf2.format(date1) + "\n";
                                myFormat2 = "yyyy";
                                sdf2 = new SimpleDateFormat(myFormat2, Locale.ENGLISH);
                                currentDate += sdf2.format(date1);
                            } catch (ParseException e2) {
                                e2.printStackTrace();
                            }

                            // All row parsing happens before this point, so a JSONException thrown
                            // earlier keeps the previous rows on screen.
                            view.clearData();
                            view.getDataList().addAll(rows);
                            view.notityChangedAdapter();
                            view.updateChart(currentDate);
                            view.animateChart();
                        } else {
                            ToastUtils.showMessage(view.getRootView(), object.getJSONObject("messages").getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.showMessage(view.getRootView(), R.string.internet_error);
                    }
                }
                // Reached after success, after a server-side failure and after a failed request
                // alike. The empty-state view follows the rows the list holds now, which after any
                // failure are the previous ones.
                view.getSwipeRefreshLayout().setRefreshing(false);
                view.setLoading(false);
                view.setNoRecordVisibility(view.getDataList().size() < 1 ? View.VISIBLE : View.GONE);
            }
        });
    }

    public void detach() {
        this.view = null;
    }
}
