/*
 * Fetches the timetable for a TimetableView and fills its weekday map. loadTimetable builds the
 * query parameters by role, marks the view loading, and shows the progress bar unless the swipe
 * spinner is on. The callback undoes that, parses the time_table object into one ExamSubject list
 * per weekday, and asks the view to refresh its pager. detach nulls the view so a late callback
 * does nothing; the fragment uses it to drop a presenter whose load is pending.
 */
package timetable;

import android.view.View;

import com.zennolix.models.ExamSubject;
import com.zennolix.networkOperations.ApiRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import user.UserInfo;
import app.util.Logger;
import app.util.ToastUtils;

public class TimetablePresenter {
    TimetableView view;

    TimetablePresenter(TimetableView view) {
        this.view = view;
    }

    void loadTimetable() {

        if (view == null) {
            return;
        }

        UserInfo userInfo = view.getHomeActivity().userInfo;
        // Each parameter is written with a leading "&". Role 4 yields, for example,
        // "&user_id=12&session_id=3". Other roles yield "&class_section_id=" followed by the
        // view's section id, then "&session_id=" followed by the view's session id.
        final StringBuilder builder = new StringBuilder();

        if (userInfo.getRoleId() == 4) {
            Logger.log(userInfo.getUsername());
            builder.append("&user_id=");
            builder.append(userInfo.getUserId());
            builder.append("&session_id=");
            builder.append(userInfo.getSessionId());
        } else {
            builder.append("&class_section_id=");
            builder.append(view.getSectionId());
            builder.append("&session_id=");
            builder.append(view.getSessionId());
        }

        view.setLoading(true);
        // A refresh gesture has already turned the spinner on, so the progress bar is shown only
        // for loads that started another way.
        if (!view.getSwipeRefreshLayout().isRefreshing()) {
            view.showProgress();
        }

        final String params = builder.toString();
        ApiRequest.getTimeTableList(view.getHomeActivity(), userInfo, params, new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean success, Object result) {

                // A detached presenter stops here and leaves the view's loading flag unchanged;
                // the fragment resets that flag itself when it swaps presenters.
                if (view == null) {
                    return;
                }

                view.setLoading(false);
                if (view.getSwipeRefreshLayout().isRefreshing()) {
                    view.getSwipeRefreshLayout().setRefreshing(false);
                } else {
                    view.hideProgress();
                }

                // On failure the map keeps its previous contents, and the empty check below still
                // runs.
                if (success) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) result);
                        if (jsonObject.getBoolean("success")) {
                            jsonObject = jsonObject.getJSONObject("result").getJSONObject("time_table");

                            // Cleared only after time_table has been found, so a server message or
                            // a missing object keeps the previous timetable.
                            view.getTimetableMap().clear();
                            for (int i = 0; i < TimetableFragment.WEEKDAYS.length; i++) {

                                ArrayList<ExamSubject> list = new ArrayList<>();

                                // A weekday missing from the response still gets an empty list, so
                                // a full parse always leaves seven keys and the pager shows that
                                // day as empty.
                                if (!jsonObject.has(TimetableFragment.WEEKDAYS[i])) {
                                    view.getTimetableMap().put(TimetableFragment.WEEKDAYS[i], list);
                                } else {
                                    JSONArray timetableArray = jsonObject.getJSONArray(TimetableFragment.WEEKDAYS[i]);
                                    for (int j = 0; j < timetableArray.length(); j++) {

                                        JSONObject object = timetableArray.getJSONObject(j);
                                        ExamSubject examSubject = new ExamSubject();
                                        // optString with defaults keeps a row whose fields are
                                        // missing, where getString would throw and stop the whole
                                        // parse.
                                        examSubject.setTeacherName(object.optString("teacher_name", ""));
                                        examSubject.setSubjectName(object.optString("subject_name", ""));
                                        examSubject.setClassName(object.optString("Class_name", ""));
                                        examSubject.setTimeSlot(object.optString("time_slot", ""));
                                        examSubject.setDay(object.optString("day", ""));
                                        examSubject.setId(object.optString("id", ""));
                                        examSubject.setSubjectId(object.optString("subject_id", ""));
                                        list.add(examSubject);
                                    }
                                    view.getTimetableMap().put(TimetableFragment.WEEKDAYS[i], list);
                                }
                            }
                            view.refreshPagerAdapter();
                        } else {
                            ToastUtils.showMessage(view.getRootView(), jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The map is empty when it was never filled, or when it was cleared and parsing
                // failed before the first weekday.
                if (view.getTimetableMap().isEmpty()) {
                    view.setNoRecordVisibility(View.VISIBLE);
                } else {
                    view.setNoRecordVisibility(View.GONE);
                }
            }
        });
    }

    void detach() {
        // Makes any pending callback return at its null check.
        view = null;
    }
}
