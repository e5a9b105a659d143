/*
 * Fetches a student's marks through ApiRequest, parses the JSON reply into ExamGroup objects
 * holding one string map per paper, and hands them to a MarksView. The view is held until
 * detachView clears it, and both loadMarks and the response callback stop early when it is null.
 * Loading state and a progress indicator are set before the request and undone when the reply
 * arrives.
 */
package marks;

import android.view.View;

import androidx.annotation.NonNull;

import com.zennolix.ho.R;
import com.zennolix.models.ExamGroup;
import com.zennolix.networkOperations.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.NumberChecker;
import app.util.ToastUtils;

public class MarksPresenter {

    /**
     * Null after detachView, so every use below checks it first.
     */
    private MarksView view;

    public MarksPresenter(@NonNull MarksView view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    public void loadMarks() {
        if (view == null) return;

        view.setLoading(true);

        // During a pull-to-refresh the swipe spinner is already showing, so the separate progress
        // indicator is shown only otherwise; the callback undoes whichever one was used.
        if (!view.getSwipeRefreshLayout().isRefreshing()) view.showProgress();

        ApiRequest.getStudentMarks(view.getHomeActivity(), view.getHomeActivity().userInfo, new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean result, Object response) {
                // Re-read on each use so that a reply arriving after detachView is dropped.
                if (getView() == null) return;
                getView().setLoading(false);

                if (getView().getSwipeRefreshLayout().isRefreshing()) getView().getSwipeRefreshLayout().setRefreshing(false);
                else getView().hideProgress();

                if (result) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) response);
                        if (jsonObject.getBoolean("success")) {
                            JSONArray examArray = jsonObject.getJSONArray("result");
                            // The old list is replaced only when the whole response parses. Failures
                            // keep the previous exams on screen.
                            List<ExamGroup> exams = new ArrayList<>();


                            for (int i = 0; i < examArray.length(); i++) {
                                JSONObject examObj = examArray.getJSONObject(i);
                                ExamGroup examGroup = new ExamGroup();

                                examGroup.setTitle(examObj.getString("exam_name"));

                                JSONArray paperArray = examObj.getJSONArray("result");

                                for (int k = 0; k < paperArray.length(); k++) {
                                    JSONObject paperObj = paperArray.getJSONObject(k);

                                    String marks, moreMarks;

                                    // A null obtained mark becomes an empty string, which is shown
                                    // as "--" below while the raw "obtained_marks" entry stays
                                    // empty.
                                    if (paperObj.isNull("obtained_marks")) {
                                        marks = moreMarks = "";
                                    } else {
                                        marks = paperObj.getString("obtained_marks");
                                        moreMarks = marks;
                                    }

                                    // A missing or non-integer max_mark throws JSONException,
                                    // which abandons the whole response and leaves the old list in
                                    // place.
                                    int maxMark = paperObj.getInt("max_mark");
                                    HashMap<String, String> details = new HashMap<>();

                                    // Numeric marks are shown as "obtained/max"
                                    if (marks.length() < 1) {
                                        marks = "--";
                                    } else if (NumberChecker.isNumeric(marks)) marks += "/" + maxMark;

                                    details.put("marks", marks);
                                    details.put("subject", paperObj.getString("paper_name"));
                                    details.put("grade", paperObj.getString("grade"));

                                    // Keeps the raw obtained value apart from the display string
                                    // in "marks".
                                    details.put("obtained_marks", moreMarks);
                                    details.put("max_mark", maxMark + "");

                                    examGroup.getMarks().add(details);
                                }
                                exams.add(examGroup);
                            }
                            // The view's own list is emptied and refilled in place rather than
                            // swapped for a new one, then setAdapter is called.
                            getView().getExams().clear();
                            getView().getExams().addAll(exams);
                            getView().setAdapter();
                        } else ToastUtils.showMessage(getView().getRootView(), jsonObject.getString("messages"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse failure shows the same message as a failed request.
                        ToastUtils.showMessage(getView().getRootView(), R.string.internet_error);
                    }
                } else ToastUtils.showMessage(getView().getRootView(), R.string.internet_error);

                // Runs after success and failure alike, so the empty-state view follows whatever
                // list is left.
                getView().setNoRecordVisibility((getView().getExams().isEmpty()) ? View.VISIBLE : View.GONE);
            }
        });
    }

    private MarksView getView() {
        return view;
    }
}
