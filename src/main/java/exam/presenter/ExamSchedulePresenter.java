/*
 * Loads the exam schedule for the view's current section and fills the view's list with grouped
 * subjects. loadSchedule marks the view loading and shows the progress bar unless the swipe
 * spinner is already on. The callback hides whichever indicator was active and reloads if the
 * section changed meanwhile. Otherwise it parses the result into ExamGroup entries, replaces the
 * items and toggles the no-record view. onDestroy nulls the view so a late callback does nothing.
 */
package exam.presenter;

import android.view.View;

import com.zennolix.ho.R;
import com.zennolix.models.ExamGroup;
import com.zennolix.networkOperations.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import user.UserInfo;
import app.util.ToastUtils;

public class ExamSchedulePresenter implements SchedulePresenter {
    ExamScheduleView view;

    public ExamSchedulePresenter(ExamScheduleView view) {
        this.view = view;
    }

    @Override
    public void loadSchedule() {
        if (view == null) {
            return;
        }
        view.setLoading(true);
        // A pull-to-refresh gesture has already started its own spinner, so the progress bar is
        // shown only for loads that started another way; the callback hides whichever indicator is
        // active.
        if (!view.getSwipeRefreshLayout().isRefreshing()) {
            view.setProgressVisibility(View.VISIBLE);
        }

        final UserInfo userInfo = view.getHomeScreen().userInfo;
        // Captured as final so the callback can compare the section it requested with the view's
        // section when the response arrives.
        final String sectionId = view.getSectionId();

        ApiRequest.getExaminatinSchedule(view.getHomeScreen(), userInfo, view.getSessionId(), sectionId, new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean success, Object result) {
                if (view == null) {
                    return;
                }

                view.setLoading(false);
                if (view.getSwipeRefreshLayout().isRefreshing()) {
                    view.getSwipeRefreshLayout().setRefreshing(false);
                } else {
                    view.setProgressVisibility(View.GONE);
                }
                // Another section was picked while this one loaded: its schedule is loaded instead.
                if (!sectionId.equals(view.getSectionId())) {
                    // This re-reads the section id, so the check repeats until a response arrives
                    // for the section that is current.
                    loadSchedule();
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    if (jsonObject.getBoolean("success")) {
                        JSONArray resultArray = jsonObject.getJSONArray("result");
                        // Each result entry becomes one ExamGroup titled by categoryName, holding
                        // one map per ExamSchedule row with keys time, date (read from
                        // schedule_date) and subject.
                        ArrayList<ExamGroup> groups = new ArrayList<>();

                        for (int i = 0; i < resultArray.length(); i++) {
                            JSONObject object = resultArray.getJSONObject(i);
                            ExamGroup examGroup = new ExamGroup();
                            examGroup.setTitle(object.getString("categoryName"));
                            JSONArray array = object.getJSONArray("ExamSchedule");

                            for (int j = 0; j < array.length(); j++) {
                                // object is reused for the inner rows; the group's title has
                                // already been read from it.
                                object = array.getJSONObject(j);
                                HashMap<String, String> record = new HashMap<>();
                                record.put("time", object.getString("time"));
                                record.put("date", object.getString("schedule_date"));
                                record.put("subject", object.getString("subject"));
                                examGroup.getSubjects().add(record);
                            }
                            groups.add(examGroup);
                        }
                        // Items are replaced only after the whole response parsed; a server
                        // message or a parse error keeps the previous list.
                        view.getItems().clear();
                        view.getItems().addAll(groups);
                        view.refreshList();
                    } else {
                        ToastUtils.showMessage(view.getRootView(), jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    // Any failure, such as a non-string result or a missing key, shows the generic
                    // internet-error text.
                    e.printStackTrace();
                    ToastUtils.showMessage(view.getRootView(), R.string.internet_error);
                }

                // After a failed load, the previous items decide whether the no-record view
                // appears.
                if (view.getItems().isEmpty()) {
                    view.setNoRecordVisibility(View.VISIBLE);
                } else {
                    view.setNoRecordVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Nulls the view; a pending callback then returns at its null check.
        view = null;
    }
}
