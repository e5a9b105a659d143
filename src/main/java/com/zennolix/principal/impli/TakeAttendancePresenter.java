/*
 * Presenter for a take-attendance view. It loads either the students of a class section (role 6)
 * or the staff for the view's current date, turns each JSON entry into a User added to the view's
 * list, and later submits the marks chosen in the view. getUsersList cancels any earlier list
 * request, stores is_previous_edit and tells the view which edit controls to show. Both submit
 * methods send only users whose status is still NONE, numbered data[0], data[1]… in list order. On
 * success they set those users' statuses locally from their selection. onDestory clears the view
 * reference, and every callback checks it before touching the view.
 */
package com.zennolix.principal.impli;

import androidx.annotation.Keep;

import com.zennolix.ho.R;
import com.zennolix.models.AttendanceStatus;
import com.zennolix.models.User;
import com.zennolix.networkOperations.NetworkRequest;

import java.text.SimpleDateFormat;
import java.util.Locale;

import network.ApiCallback;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import user.UserInfo;

import app.util.ToastUtils;

@Keep
public class TakeAttendancePresenter {
    /**
     * Null after onDestory(). Every entry point and callback returns early in that case.
     */
    TakeAttendanceView mTakeAttendanceView;
    /**
     * Only the list request is kept, so a newer load can cancel it. Submit requests are not
     * tracked.
     */
    private NetworkRequest netorkRequest;
    /**
     * The is_previous_edit value from the last list load. submitStudentAttandence reuses it when
     * it refreshes the edit controls.
     */
    private int isPreviousEdit;

    public TakeAttendancePresenter(TakeAttendanceView TakeAttendanceView) {
        isPreviousEdit = 0;
        mTakeAttendanceView = TakeAttendanceView;
    }

    @Keep
    public void onDestory() {
        mTakeAttendanceView = null;
    }

    @Keep
    public void getUsersList(int class_section_id, final int role_id) {
        if (mTakeAttendanceView == null) return;
        mTakeAttendanceView.showProgress();
        // Cancels the previous list request, so two responses cannot both append users.
        if (this.netorkRequest != null) this.netorkRequest.cancel();

        // The body is empty because every parameter goes into the query string.
        FormBody formBody = new FormBody.Builder().build();
        this.netorkRequest = new NetworkRequest(mTakeAttendanceView.getActivity(), new ApiCallback() {
            @Override
            public void onFailure() {
                if (mTakeAttendanceView == null) return;
                ToastUtils.showToast(mTakeAttendanceView.getActivity(), R.string.internet_error);
            }

            @Override
            public void onFinish() {
                if (mTakeAttendanceView == null) return;
                mTakeAttendanceView.hideProgress();
            }

            @Override
            public void onSuccess(Object obj) {
                if (mTakeAttendanceView == null) return;
                try {
                    JSONObject jsonObject = new JSONObject((String) obj);
                    if (jsonObject.getBoolean("success")) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        JSONArray userList = result.getJSONArray("userList");

                        // is_previous defaults to 0 when the key is missing.
                        mTakeAttendanceView.setDateLabelVisibility(result.optInt("is_previous", 0));

                        // Becomes true if any user has a status other than NONE. It tells the view
                        // whether attendance is already recorded.
                        boolean hasRecordedStatus = false;
                        for (int i = 0; i < userList.length(); i++) {
                            JSONObject json = userList.getJSONObject(i);
                            User user = new User();
                            user.role_id = role_id;
                            user.avatar = json.getString("avatar");
                            user.name = json.getString("name");
                            // Holds -1 when is_full_day is absent. The student submit sends this
                            // value back for leave marks.
                            user.leave_type = json.optInt("is_full_day", -1);
                            // role 6 is a student, any other role is staff
                            if (role_id == 6) {
                                user.id = json.getInt("student_id");
                                user.student_sessin_map_id = json.getInt("student_sessin_map_id");
                                user.session_id = json.getInt("session_id");
                                user.father_name = json.optString("f_name", "");
                                user.class_section_id = json.getInt("class_section_id");
                                user.roll_no = json.getString("roll_no");
                                user.reg_no = json.optString("reg_no", "");
                            } else {
                                user.id = json.getInt("staff_id");
                                user.mobile_no = json.getString("mobile_no");
                                user.role_name = json.getString("role_name");
                            }
                            // The order of the checks matters. "HL" and "PL" are tested before the
                            // general test for "L", which would otherwise catch them. Any other
                            // value whose uppercase form contains L becomes LEAVE. "NM" contains
                            // no L and reaches its own branch.
                            String as = json.getString("attendance_status");
                            if (as.equalsIgnoreCase("P")) {
                                user.attendance_status = AttendanceStatus.PRESENT;
                                hasRecordedStatus = true;
                            } else if (as.equalsIgnoreCase("A")) {
                                user.attendance_status = AttendanceStatus.ABSENT;
                                hasRecordedStatus = true;
                            } else if (as.equalsIgnoreCase("HL")) {
                                user.attendance_status = AttendanceStatus.HALF_LEAVE;
                                hasRecordedStatus = true;
                            } else if (as.equalsIgnoreCase("PL")) {
                                user.attendance_status = AttendanceStatus.PREPARATORY_LEAVE;
                                hasRecordedStatus = true;
                            } else if (as.toUpperCase().contains("L")) {
                                user.attendance_status = AttendanceStatus.LEAVE;
                                hasRecordedStatus = true;
                            } else if (as.equalsIgnoreCase("NM")) {
                                user.attendance_status = AttendanceStatus.NOT_MARKED;
                                hasRecordedStatus = true;
                            } else {
                                // NONE marks a user with nothing saved. Only these users are sent
                                // by the submit methods.
                                user.attendance_status = AttendanceStatus.NONE;
                            }
                            mTakeAttendanceView.getUsersList().add(user);
                        }
                        // Stored for submitStudentAttandence, which passes it to setEditVisibility
                        // again after a save.
                        isPreviousEdit = result.optInt("is_previous_edit", 0);
                        mTakeAttendanceView.setEditVisibility(isPreviousEdit, hasRecordedStatus);
                        mTakeAttendanceView.setAdapter();
                    } else {
                        ToastUtils.showToast(mTakeAttendanceView.getActivity(), jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showToast(mTakeAttendanceView.getActivity(), e.getMessage());
                }
            }
        });

        UserInfo userInfo = mTakeAttendanceView.getActivity().userInfo;
        // Builds, for students,
        // "principal/attendances/user_listsV2?user_id=U&session_id=S&attendance_date=D&class_section_id=C".
        // For staff it uses staff_listsV2 with no class_section_id, so class_section_id is ignored
        // for any role other than 6. The values are appended unencoded.
        String url = (role_id == 6 ? "principal/attendances/user_listsV2?" : "principal/attendances/staff_listsV2?") + "user_id=" + userInfo.getUserId() + "&session_id=" + userInfo.getSessionId() + "&attendance_date=" + mTakeAttendanceView.getCurrentDate() + (role_id == 6 ? "&class_section_id=" + class_section_id : "");
        this.netorkRequest.execute(url, userInfo.getServerUrl(), formBody, true, NetworkRequest.ApiTarget.APP1);
    }

    @Keep
    public void submitStaffAttandence() {
        if (mTakeAttendanceView == null) return;
        mTakeAttendanceView.showProgress();
        // Input stays disabled until onFinish re-enables it.
        mTakeAttendanceView.getActivity().disableEvents();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id", "" + mTakeAttendanceView.getActivity().userInfo.getSessionId());
        // c counts only the users being sent, so the indices have no gaps. For example, a list of
        // [saved, NONE, NONE] yields data[0] and data[1] for the second and third users.
        int c = 0;
        for (int i = 0; i < mTakeAttendanceView.getUsersList().size(); i++) {
            User u = mTakeAttendanceView.getUsersList().get(i);
            if (u.attendance_status == AttendanceStatus.NONE) {
                builder.add("data[" + c + "][user_id]", u.id + "");
                // Staff attendance uses the date chosen in the view, but the time is the device's
                // current time.
                builder.add("data[" + c + "][attendence_date]", mTakeAttendanceView.getCurrentDate());
                builder.add("data[" + c + "][attendance_time]", new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(System.currentTimeMillis()));
                // Selection 1 sends P, selection 2 sends A, and any other selection sends NM.
                String attendance_status = "NM";
                if (u.selection == 1) attendance_status = "P";
                else if (u.selection == 2) attendance_status = "A";
                builder.add("data[" + c + "][attendance_status]", attendance_status);
                builder.add("data[" + c + "][created_by]", mTakeAttendanceView.getActivity().userInfo.getUserId() + "");
                c++;
            }
        }
        // If no user is still NONE, the form carries only session_id.
        FormBody formBody = builder.build();
        new NetworkRequest(mTakeAttendanceView.getActivity(), new ApiCallback() {
            @Override
            public void onFailure() {
                if (mTakeAttendanceView == null) return;
                ToastUtils.showToast(mTakeAttendanceView.getActivity(), R.string.internet_error);
            }

            @Override
            public void onFinish() {
                if (mTakeAttendanceView == null) return;
                mTakeAttendanceView.getActivity().enableEvents();
                mTakeAttendanceView.hideProgress();
            }

            @Override
            public void onSuccess(Object obj) {
                if (mTakeAttendanceView == null) return;
                try {
                    JSONObject jSONObject = new JSONObject((String) obj);
                    if (jSONObject.getBoolean("success")) {
                        ToastUtils.showToast(mTakeAttendanceView.getActivity(), jSONObject.getString("message"));
                        for (int i = 0; i < mTakeAttendanceView.getUsersList().size(); i++) {
                            User u = mTakeAttendanceView.getUsersList().get(i);
                            if (u.attendance_status == AttendanceStatus.NONE) {
                                // Uses the same mapping as the form, so the list shows the saved
                                // statuses without a reload. These users are no longer NONE and
                                // will not be sent again.
                                u.attendance_status = (u.selection == 1 ? AttendanceStatus.PRESENT : u.selection == 2 ? AttendanceStatus.ABSENT : AttendanceStatus.NOT_MARKED);
                            }
                        }
                        // Only the list is redrawn here; the edit controls are not updated for
                        // staff.
                        mTakeAttendanceView.refreshAdapter();
                    } else {
                        ToastUtils.showToast(mTakeAttendanceView.getActivity(), jSONObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).execute("principal/attendances/take_staff_attendance", mTakeAttendanceView.getActivity().userInfo.getServerUrl(), formBody, false, NetworkRequest.ApiTarget.APP1);
    }

    @Keep
    public void submitStudentAttandence() {
        if (mTakeAttendanceView == null) return;
        mTakeAttendanceView.showProgress();
        mTakeAttendanceView.getActivity().disableEvents();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id", "" + mTakeAttendanceView.getActivity().userInfo.getSessionId());
        int c = 0;
        for (int i = 0; i < mTakeAttendanceView.getUsersList().size(); i++) {
            User u = mTakeAttendanceView.getUsersList().get(i);
            if (u.attendance_status == AttendanceStatus.NONE) {
                // Students are identified by their session-map id, session and class section
                // rather than by a user id.
                builder.add("data[" + c + "][student_session_id]", u.student_sessin_map_id + "");
                builder.add("data[" + c + "][session_id]", u.session_id + "");
                builder.add("data[" + c + "][class_section_id]", u.class_section_id + "");
                builder.add("data[" + c + "][attendence_date]", mTakeAttendanceView.getCurrentDate());
                builder.add("data[" + c + "][attendance_time]", new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(System.currentTimeMillis()));
                String attendance_status = "NM";
                if (u.selection == 1) attendance_status = "P";
                else if (u.selection == 2) attendance_status = "A";
                else if (u.selection == 4) {
                    attendance_status = "L";
                    builder.add("data[" + c + "][is_full_day]", u.leave_type + "");
                }
                builder.add("data[" + c + "][attendance_status]", attendance_status);
                builder.add("data[" + c + "][created_by]", mTakeAttendanceView.getActivity().userInfo.getUserId() + "");
                c++;
            }
        }
        FormBody formBody = builder.build();
        new NetworkRequest(mTakeAttendanceView.getActivity(), new ApiCallback() {
            @Override
            public void onFailure() {
                if (mTakeAttendanceView == null) return;
                ToastUtils.showToast(mTakeAttendanceView.getActivity(), R.string.internet_error);
            }

            @Override
            public void onFinish() {
                if (mTakeAttendanceView == null) return;
                mTakeAttendanceView.getActivity().enableEvents();
                mTakeAttendanceView.hideProgress();
            }

            @Override
            public void onSuccess(Object obj) {
                if (mTakeAttendanceView == null) return;
                try {
                    JSONObject jSONObject = new JSONObject((String) obj);
                    if (jSONObject.getBoolean("success")) {
                        ToastUtils.showToast(mTakeAttendanceView.getActivity(), jSONObject.getString("message"));
                        for (int i = 0; i < mTakeAttendanceView.getUsersList().size(); i++) {
                            User u = mTakeAttendanceView.getUsersList().get(i);
                            if (u.attendance_status == AttendanceStatus.NONE) {
                                // Mirrors the form mapping, including selection 4 to LEAVE.
                                u.attendance_status = (u.selection == 1 ? AttendanceStatus.PRESENT : u.selection == 2 ? AttendanceStatus.ABSENT : u.selection == 4 ? AttendanceStatus.LEAVE : AttendanceStatus.NOT_MARKED);
                            }
                        }
                        // Passes true because every user now has a status other than NONE, which
                        // is the condition hasRecordedStatus reflects on load.
                        mTakeAttendanceView.setEditVisibility(isPreviousEdit, true);
                        mTakeAttendanceView.refreshAdapter();
                    } else {
                        ToastUtils.showToast(mTakeAttendanceView.getActivity(), jSONObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).execute("principal/attendances/take_student_attendance", mTakeAttendanceView.getActivity().userInfo.getServerUrl(), formBody, false, NetworkRequest.ApiTarget.APP1);
    }

}
