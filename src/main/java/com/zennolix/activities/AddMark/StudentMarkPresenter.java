/*
 * Loads and submits exam marks for one class section on behalf of a StudentMarkView. Building the
 * presenter fetches the mark templates at once. The chosen template index then feeds both the
 * exam-category lookup and the student-list request. getStudentsList turns each JSON row into a
 * ClassStudent in the view's own list, and submitMarks later reads that same list back into a form
 * post. The network callbacks here check the view reference before touching the UI, and onDestory
 * clears it, so responses that arrive after teardown are dropped.
 */
package com.zennolix.activities.AddMark;

import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.zennolix.ho.R;
import com.zennolix.models.ClassStudent;
import com.zennolix.models.ExamCategory;
import com.zennolix.models.KeyValue;
import com.zennolix.models.Paper;
import com.zennolix.models.Specification;
import com.zennolix.networkOperations.ApiRequest;
import com.zennolix.networkOperations.NetworkRequest;

import java.util.ArrayList;

import network.ApiCallback;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.Logger;
import app.util.ToastUtils;

import user.UserInfo;
import schooldata.SchoolCache;

@Keep
public class StudentMarkPresenter {
    /**
     * Templates from the getTemplates response, keyed by their id as a string. The list is
     * appended to without clearing; getTemplates runs only from the constructor.
     */
    public ArrayList<KeyValue> mTemplates = new ArrayList<>();
    /**
     * Index into mTemplates, where -1 means no template. In that case getExamCategory sends an
     * empty template id and getStudentsList leaves template_id out. This class sets only the
     * starting value.
     */
    public int mSelectedTemplateIndex = -1;

    StudentMarkView mStudentMarkView;
    /**
     * The last student-list request, kept so that a new getStudentsList call can cancel the one
     * still in flight before it refills the view's student list.
     */
    private NetworkRequest netorkRequest;

    StudentMarkPresenter(StudentMarkView studentMarkView) {
        mStudentMarkView = studentMarkView;
        // Template loading starts here, so the view's activity and its userInfo must already be
        // usable when the presenter is built.
        getTemplates();
    }


    @Keep
    private void getTemplates() {
        if (mStudentMarkView == null)
            return;
        // Paired with enableEvents in onFinish below.
        mStudentMarkView.getActivity().disableEvents();
        UserInfo user = mStudentMarkView.getActivity().userInfo;
        new NetworkRequest(mStudentMarkView.getActivity(), new ApiCallback() {

            @Override
            public void onFailure() {
                if (mStudentMarkView == null)
                    return;

            }

            @Override
            public void onFinish() {
                if (mStudentMarkView == null)
                    return;
                mStudentMarkView.getActivity().enableEvents();
            }

            @Override
            public void onSuccess(Object result) {
                if (mStudentMarkView == null)
                    return;
                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    if (jsonObject.getBoolean("success")) {
                        JSONArray r = jsonObject.getJSONArray("result");
                        for (int i = 0; i < r.length(); i++) {
                            JSONObject jsonObject1 = r.getJSONObject(i);
                            // Ids are stored as strings so they can go straight into query and
                            // form fields later; for example a row with id 7 becomes key "7".
                            mTemplates.add(new KeyValue(jsonObject1.getInt("id") + "", jsonObject1.getString("name")));
                        }

                        jsonObject = jsonObject.optJSONObject("other_results");
                        if (jsonObject != null) {
                            // A missing current_template_id reads as 0, which matches only a
                            // template whose id is 0.
                            int current_template_id = jsonObject.optInt("current_template_id", 0);
                            for (int i = 0; i < mTemplates.size(); i++) {
                                KeyValue keyValue = mTemplates.get(i);
                                // Every template whose key matches is passed to selectTemplate2,
                                // not just the first one found.
                                if (keyValue.key.equalsIgnoreCase(String.valueOf(current_template_id)))
                                    mStudentMarkView.selectTemplate2(i, keyValue);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).execute("examMarks/getTemplates?role_id=" + user.getRoleId() + "&user_id=" + user.getUserId(), user.getRoleId() == 100 ? SchoolCache.getInstance(user).getCurrentSchool().url : user.getServerUrl(), new FormBody.Builder().build(), true, NetworkRequest.ApiTarget.APP1);
    }

    public void getExamCategory(int sectionId) {
        mStudentMarkView.showProgress();
        // For example, with index 2 selected and mTemplates[2].key equal to "15", categories are
        // requested for template "15"; with nothing selected the id is an empty string.
        String id = mSelectedTemplateIndex > -1 ? mTemplates.get(mSelectedTemplateIndex).key : "";
        ApiRequest.getCategoryList(mStudentMarkView.getActivity(), sectionId, id, new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean isSuccess, final Object result) {
                if (mStudentMarkView == null)
                    return;
                mStudentMarkView.hideProgress();
                // On success the result is the category list, and on failure it is an error
                // message, so which cast applies depends on isSuccess.
                if (isSuccess)
                    mStudentMarkView.showExamCategories((ArrayList<ExamCategory>) result);
                else
                    ToastUtils.showToast(mStudentMarkView.getActivity(), (String) result);
            }
        });
    }


    @Keep
    void getStudentsList(@NonNull int termYearId, @NonNull int paperMasterId, @NonNull int examCategoryId) {
        if (mStudentMarkView == null)
            return;

        // Cancelling first means only the newest request's callbacks fill the list.
        if (netorkRequest != null)
            netorkRequest.cancel();

        mStudentMarkView.showProgress();
        final UserInfo userInfo = mStudentMarkView.getActivity().userInfo;

        FormBody.Builder body = new FormBody.Builder();
        body.add("user_id", "" + userInfo.getUserId());
        body.add("role_id", "" + userInfo.getRoleId());
        // termYearId is posted as the class section id.
        body.add("class_section_id", "" + termYearId);
        body.add("session_id", "" + userInfo.getSessionId());
        body.add("paper_id", "" + paperMasterId);
        body.add("exam_category_id", "" + examCategoryId);
        if (mSelectedTemplateIndex != -1)
            body.add("template_id", mTemplates.get(mSelectedTemplateIndex).key);

        netorkRequest = new NetworkRequest(mStudentMarkView.getActivity(), new ApiCallback() {

            @Override
            public void onFailure() {
                if (mStudentMarkView == null)
                    return;
                ToastUtils.showToast(mStudentMarkView.getActivity(), R.string.internet_error);
            }

            @Override
            public void onFinish() {
                if (mStudentMarkView == null)
                    return;
                mStudentMarkView.hideProgress();
            }

            @Override
            public void onSuccess(Object result) {
                if (mStudentMarkView == null)
                    return;
                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    if (jsonObject.getBoolean("success")) {

                        JSONObject jsonObject1 = jsonObject.getJSONObject("params");
                        // Lock flags come from the params object; a missing flag reads as 0.
                        mStudentMarkView.setMarksDisabled(jsonObject1.optInt("isDisabledMarks", 0));
                        mStudentMarkView.setGradeDisabled(jsonObject1.optInt("isDisabledGrade", 0));

                        // The view's list is reused in place and cleared before refilling, so rows
                        // from an earlier load never mix with these.
                        mStudentMarkView.getStudents().clear();

                        int totalMarks = 0;
                        JSONArray r = jsonObject.getJSONArray("result");
                        for (int i = 0; i < r.length(); i++) {
                            JSONObject jsonObject2 = r.getJSONObject(i);

                            ClassStudent classStudent = new ClassStudent();

                            // ClassStudent members are reused as carriers for mark-sheet fields:
                            // each JSON key below lands in the member it is assigned to, and
                            // submitMarks reads the same members to build the post. Changing one
                            // mapping therefore means changing both places.
                            classStudent.setClassLevel(jsonObject2.getInt("id"));
                            classStudent.setAddress(jsonObject2.optString("avatar"));

                            // present_status, and obtained_grade below, are copied only when they
                            // are not JSON null; otherwise the member keeps its previous value.
                            if (!jsonObject2.isNull("present_status"))
                                classStudent.admissionNo = jsonObject2.optString("present_status");

                            classStudent.firstName = jsonObject2.optString("marksheet_remarks", "");
                            classStudent.lastName = jsonObject2.optString("promoted_remarks", "");

                            classStudent.fatherName = jsonObject2.optString("total_attendance", "");
                            classStudent.motherName = jsonObject2.optString("total_working_days", "");

                            // Missing isUpdateRemarks and isUpdateSkills flags default to 1.
                            classStudent.classRank = jsonObject2.optInt("isUpdateRemarks", 1);
                            classStudent.sectionRank = jsonObject2.optInt("isUpdateSkills", 1);

                            classStudent.setBloodGroup(jsonObject2.getString("name"));
                            classStudent.setDateOfBirth(jsonObject2.getString("roll_no"));

                            classStudent.photoUrl = jsonObject2.optString("reg_no", "");

                            classStudent.setLeaveDays(jsonObject2.optInt("exam_mark_id"));

                            classStudent.setAbsentDays(jsonObject2.getInt("class_section_id"));
                            // editable is a required int. A row without it throws, which skips
                            // notifyStudentsChanged and leaves the list holding only the rows
                            // parsed so far.
                            classStudent.setPresentDays(jsonObject2.getInt("editable"));

                            classStudent.setSectionId(jsonObject2.optInt("max_mark"));
                            classStudent.setHouseId(jsonObject2.optInt("min_mark"));

                            if (!jsonObject2.isNull("obtained_grade"))
                                classStudent.rollNumber = jsonObject2.getString("obtained_grade");

                            classStudent.setLateDays(jsonObject2.getInt("student_session_id"));

                            // A NaN mark leaves gpa as it was. Whatever gpa holds is then copied
                            // to averageScore, which submitMarks sends as obtained_mark.
                            if (!Double.isNaN(jsonObject2.getDouble("obtained_mark_info")))
                                classStudent.setGpa((float) jsonObject2.getDouble("obtained_mark_info"));

                            classStudent.setAverageScore(classStudent.getGpa());

                            mStudentMarkView.getStudents().add(classStudent);

                            // totalMarks works as a flag. For example, editable values 0, 0, 1 set
                            // it to 1 and make the view visible, while all zeros leave it GONE.
                            if (classStudent.getPresentDays() != 0)
                                totalMarks = 1;
                        }
                        mStudentMarkView.notifyStudentsChanged();

                        // An empty result is reported by toast and keeps the view hidden.
                        if (mStudentMarkView.getStudents().size() < 1) {
                            ToastUtils.showToast(mStudentMarkView.getActivity(), R.string.you_have_not_assigned_for_this_exam);
                            mStudentMarkView.setEmptyVisibility(View.GONE);
                        } else {
                            mStudentMarkView.setEmptyVisibility(totalMarks == 0 ? View.GONE : View.VISIBLE);
                        }

                    } else {
                        ToastUtils.showToast(mStudentMarkView.getActivity(), jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse or cast failure is shown to the user as the exception message.
                    ToastUtils.showToast(mStudentMarkView.getActivity(), e.getMessage());
                }
            }
        });
        // Role 100 talks to the currently selected school's server
        String url = userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url : userInfo.getServerUrl();
        netorkRequest.execute("exam/getStudentListV2", url, body.build(), false, NetworkRequest.ApiTarget.APP1);
    }

    @Keep
    void onDestory() {
        // This clears the view but cancels no requests. In-flight calls still finish, but their
        // callbacks find null and return without touching the UI.
        mStudentMarkView = null;
    }

    @Keep
    void submitMarks(@NonNull ExamCategory examCategory, @NonNull Specification specification, @NonNull Paper paper) {
        if (mStudentMarkView == null)
            return;
        mStudentMarkView.showProgress();
        mStudentMarkView.getActivity().disableEvents();

        UserInfo userInfo = mStudentMarkView.getActivity().userInfo;

        // Form keys use bracket syntax: ExamInfo[...] for the exam and Users[n][...] for each
        // student, with n counting from 0 in list order.
        FormBody.Builder body = new FormBody.Builder();
        body.add("ExamInfo[class_section_id]", "" + specification.getTermYear());
        body.add("ExamInfo[session_id]", "" + userInfo.getSessionId());
        body.add("ExamInfo[exam_category_id]", "" + examCategory.getId());
        body.add("ExamInfo[paper_id]", "" + paper.getId());
        body.add("ExamInfo[teacher_id]", "" + userInfo.getUserId());

        // j always equals i in the loop below; it numbers the Users entries.
        int j = 0;
        StringBuilder logs = new StringBuilder();
        logs.append("ExamInfo[class_section_id]=" + specification.getTermYear());
        logs.append("&ExamInfo[session_id]=" + userInfo.getSessionId());
        logs.append("&ExamInfo[exam_category_id]=" + examCategory.getId());
        logs.append("&ExamInfo[paper_id]=" + paper.getId());
        logs.append("&ExamInfo[teacher_id]=" + userInfo.getUserId());


        for (int i = 0; i < mStudentMarkView.getStudents().size(); i++) {
            ClassStudent classStudent = mStudentMarkView.getStudents().get(i);
            body.add("Users[" + j + "][student_session_id]", classStudent.getLateDays() + "");
            // An average score of -1 is posted as an empty mark. Any other value is sent as its
            // float text, so 42.5 becomes "42.5".
            body.add("Users[" + j + "][obtained_mark]", classStudent.getAverageScore() == -1 ? "" : classStudent.getAverageScore() + "");
            body.add("Users[" + j + "][present_status]", classStudent.admissionNo);
            body.add("Users[" + j + "][obtained_grade]", classStudent.rollNumber);
            body.add("Users[" + j + "][marksheet_remarks]", "" + classStudent.firstName);
            body.add("Users[" + j + "][promoted_remarks]", "" + classStudent.lastName);

            body.add("Users[" + j + "][total_attendance]", "" + classStudent.fatherName);
            body.add("Users[" + j + "][total_working_days]", "" + classStudent.motherName);

            logs.append("&Users[" + j + "][student_session_id]=" + classStudent.getLateDays());
            logs.append("&Users[" + j + "][obtained_mark]=" + (classStudent.getAverageScore() == -1 ? "" : classStudent.getAverageScore()));
            logs.append("&Users[" + j + "][present_status]=" + classStudent.admissionNo);
            logs.append("&Users[" + j + "][obtained_grade]=" + classStudent.rollNumber);

            // The maximum and minimum marks are taken from the first student only and sent once
            // for the whole exam.
            if (j == 0) {
                body.add("ExamInfo[max_mark]", classStudent.getSectionId() + "");
                body.add("ExamInfo[min_mark]", classStudent.getHouseId() + "");
                logs.append("&ExamInfo[max_mark]=" + classStudent.getSectionId());
                logs.append("&ExamInfo[min_mark]=" + classStudent.getHouseId());
            }
            j += 1;
            // Flush the log in chunks so single entries stay short
            if (i % 10 == 0) {
                // Because the check is i % 10, the first flush follows student 0, then students
                // 10, 20 and so on. With 25 students, the final log call below writes students 21
                // to 24.
                Logger.log(logs.toString());
                logs.setLength(0);
                logs.trimToSize();
            }

        }
        // Writes whatever the loop left unlogged. With 11 students the last flush happens at i =
        // 10, so this logs an empty string.
        Logger.log(logs.toString());

        new NetworkRequest(mStudentMarkView.getActivity(), new ApiCallback() {

            @Override
            public void onFailure() {
                if (mStudentMarkView == null)
                    return;
                // Progress is hidden in onFailure and onSuccess, while events are re-enabled in
                // onFinish.
                mStudentMarkView.hideProgress();
                ToastUtils.showToast(mStudentMarkView.getActivity(), R.string.internet_error);
            }

            @Override
            public void onFinish() {
                if (mStudentMarkView == null)
                    return;
                mStudentMarkView.getActivity().enableEvents();
            }

            @Override
            public void onSuccess(Object result) {

                if (mStudentMarkView == null)
                    return;
                mStudentMarkView.hideProgress();

                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    if (jsonObject.getBoolean("success")) {
                        ToastUtils.showToast(mStudentMarkView.getActivity(), jsonObject.getString("message"));
                        // Clearing the list after success stops the same marks from being
                        // submitted again from stale rows.
                        mStudentMarkView.getStudents().clear();
                        mStudentMarkView.notifyStudentsChanged();

                        mStudentMarkView.onMarksSubmitted();
                    } else {
                        ToastUtils.showToast(mStudentMarkView.getActivity(), jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    // A response that is not JSON, or lacks a field, only prints the trace;
                    // progress is already hidden by then.
                    e.printStackTrace();
                }
            }
        }).execute("examMarks/addUserMarksV2", userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url : userInfo.getServerUrl(), body.build(), false, NetworkRequest.ApiTarget.APP1);
    }
}
