/*
 * Loads a class section's students with their attendance for one date from the server, and posts
 * the teacher's marks back. getStudentsList appends parsed entries to the view's shared student
 * list, mapping each server status code to an AttendanceStatus. submitAttandence then posts only
 * the entries still at NONE, using each one's markState, and on success moves those same entries
 * to their final status. Every callback checks the view reference first, so after onDestory clears
 * it, late responses do nothing. The is_previous_edit value stored at load time is reused to
 * update the buttons after a submit.
 */
package com.zennolix.activities.taking_attendace;

import androidx.annotation.Keep;

import com.zennolix.ho.R;
import com.zennolix.models.StudentAttendance;
import com.zennolix.models.AttendanceStatus;
import com.zennolix.networkOperations.NetworkRequest;

import java.text.SimpleDateFormat;
import java.util.Locale;

import user.UserInfo;

import network.ApiCallback;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.ToastUtils;

@Keep
public class TakeAttendanceByTeacherPresenter {
    /**
     * Holds the last is_previous_edit value from a list response. It stays 0 until a list has
     * loaded, and the submit success handler passes it back to updateButtons.
     */
    private int isPreviousEdit = 0;

    TakeAttendanceView mTeacherAttendanceView;

    /**
     * Kept so that a newer list load can cancel one still running. Submit requests use a local
     * variable and are not tracked here.
     */
    private NetworkRequest netorkRequest;

    TakeAttendanceByTeacherPresenter(TakeAttendanceView mTeacherAttendanceView) {
        this.mTeacherAttendanceView = mTeacherAttendanceView;
    }

    /**
     * Requests the students for a section on the view's date and the user's session, plus the time
     * slot when the user's attendance type is 2. It appends them to the view's list, which is not
     * cleared here, then updates the buttons and rebuilds the adapter.
     */
    @Keep
    void getStudentsList(final int classSectionId) {
        if (mTeacherAttendanceView == null) {
            return;
        }
        mTeacherAttendanceView.showProgress();
        // Cancels any earlier list request before it is replaced.
        if (netorkRequest != null) {
            netorkRequest.cancel();
        }
        // The body is empty because every parameter travels in the query string built below.
        FormBody formBody = new FormBody.Builder().build();
        netorkRequest = new NetworkRequest(mTeacherAttendanceView.getActivity(), new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                if (mTeacherAttendanceView == null) {
                    return;
                }
                try {
                    JSONObject jsonResult = new JSONObject((String) response);
                    if (jsonResult.getBoolean("success")) {
                        JSONObject jsonResultObject = jsonResult.getJSONObject("result");
                        // The view gets is_previous here; the separate is_previous_edit key is
                        // read after the loop.
                        mTeacherAttendanceView.setPreviousEdit(jsonResultObject.optInt("is_previous", 0));
                        JSONArray jsonArray = jsonResultObject.getJSONArray("studentList");
                        // Becomes true once any student arrives with a recorded status, which
                        // tells updateButtons that attendance was already taken. For example,
                        // codes "", "P" give true, and codes "", "" leave it false.
                        boolean isDisabled = false;
                        for (int a = 0; a < jsonArray.length(); a++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(a);
                            StudentAttendance studentAttendance = new StudentAttendance();
                            studentAttendance.setStudentId(jsonObject1.getInt("student_id"));
                            studentAttendance.setStudentSessionId(jsonObject1.getInt("student_sessin_map_id"));
                            studentAttendance.setSessionId(jsonObject1.getInt("session_id"));
                            studentAttendance.setClassSectionId(classSectionId);
                            studentAttendance.setImage(jsonObject1.getString("avatar"));
                            studentAttendance.setName(jsonObject1.getString("name"));
                            studentAttendance.setFatherName(jsonObject1.getString("f_name"));
                            studentAttendance.setRollNo(jsonObject1.getString("roll_no"));
                            studentAttendance.regNo = jsonObject1.optString("reg_no", "");
                            // Defaults to -1 when is_full_day is absent; submit sends this value
                            // back as is_full_day for markState 4.
                            studentAttendance.leaveTypeIndex = jsonObject1.optInt("is_full_day", -1);
                            // Order matters here: "HL" and "PL" must be tested before the generic
                            // contains-"L" branch, or they would become LEAVE. "NM" has no L, so
                            // it reaches its own branch. Any other code, such as an empty string,
                            // becomes NONE, the only status submit will post.
                            if (jsonObject1.getString("attendance_status").equalsIgnoreCase("P")) {
                                studentAttendance.setStatus(AttendanceStatus.PRESENT);
                                isDisabled = true;
                            } else if (jsonObject1.getString("attendance_status").equalsIgnoreCase("A")) {
                                studentAttendance.setStatus(AttendanceStatus.ABSENT);
                                isDisabled = true;
                            } else if (jsonObject1.getString("attendance_status").equalsIgnoreCase("HL")) {
                                studentAttendance.status = AttendanceStatus.HALF_LEAVE;
                                isDisabled = true;
                            } else if (jsonObject1.getString("attendance_status").equalsIgnoreCase("PL")) {
                                studentAttendance.status = AttendanceStatus.PREPARATORY_LEAVE;
                                isDisabled = true;
                            } else if (jsonObject1.getString("attendance_status").toUpperCase().contains("L")) {
                                // any other leave code
                                studentAttendance.status = AttendanceStatus.LEAVE;
                                isDisabled = true;
                            } else if (jsonObject1.getString("attendance_status").equalsIgnoreCase("NM")) {
                                studentAttendance.status = AttendanceStatus.NOT_MARKED;
                                isDisabled = true;
                            } else {
                                studentAttendance.setStatus(AttendanceStatus.NONE);
                            }

                            // Entries go straight into the view's list, which submitAttandence
                            // later walks by index.
                            mTeacherAttendanceView.getStudentList().add(studentAttendance);
                        }
                        // This local shadows the field; the setter on the next line stores it.
                        int isPreviousEdit =jsonResultObject.optInt("is_previous_edit",0);
                        setIsPreviousEdit(isPreviousEdit);
                        mTeacherAttendanceView.updateButtons(getIsPreviousEdit(),isDisabled);
                        mTeacherAttendanceView.setAdapter();
                    } else {
                        // When success is false, the server's message is shown and the list is
                        // left as it was.
                        ToastUtils.showToast(mTeacherAttendanceView.getActivity(), jsonResult.getString("message"));
                    }
                } catch (Exception e) {
                    // Any missing key or bad cast ends up here. Students added before the failure
                    // stay in the list, and setAdapter is not called.
                    e.printStackTrace();
                    ToastUtils.showToast(mTeacherAttendanceView.getActivity(), e.getMessage());
                }
            }

            @Override
            public void onFailure() {
                if (mTeacherAttendanceView == null) {
                    return;
                }
                ToastUtils.showToast(mTeacherAttendanceView.getActivity(), R.string.internet_error);
            }

            @Override
            public void onFinish() {
                if (mTeacherAttendanceView == null) {
                    return;
                }
                mTeacherAttendanceView.hideProgress();
            }
        });
        // For this request the attendance type comes from UserInfo; submit reads it from the view
        // instead.
        UserInfo userInfo = mTeacherAttendanceView.getActivity().userInfo;
        String timeSlotString = "";
        if (userInfo.getAttendanceType() == 2) {
            timeSlotString = "&time_slot_id=" + mTeacherAttendanceView.getTimeSlotId();
        }
        // Example: user 7, section 12, type 2, slot 3, session 5 gives
        // "attendances/userListsV2?user_id=7&class_section_id=12&time_slot_id=3&attendance_date="
        // followed by the view's date, then "&session_id=5".
        netorkRequest.execute("attendances/userListsV2?user_id=" + userInfo.getUserId() + "&class_section_id="
                        + classSectionId + timeSlotString + "&attendance_date="
                        + mTeacherAttendanceView.getAttendanceDate() + "&session_id=" + userInfo.getSessionId()
                , userInfo.getServerUrl(), formBody, true, NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Drops the view. Both request methods and every callback return early once it is null.
     */
    @Keep
    void onDestory() {
        mTeacherAttendanceView = null;
    }

    /**
     * Posts marks for the students still at NONE. Events stay disabled on the activity until
     * onFinish re-enables them.
     */
    @Keep
    void submitAttandence(int classSectionId) {
        if (mTeacherAttendanceView == null) {
            return;
        }
        mTeacherAttendanceView.showProgress();
        mTeacherAttendanceView.getActivity().disableEvents();
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("created_by", mTeacherAttendanceView.getActivity().userInfo.getUserId() + "");
        // For attendance type 2, the time slot id is sent under the key attendance_type.
        if (mTeacherAttendanceView.getAttendanceType() == 2) {
            formBody.add("attendance_type", mTeacherAttendanceView.getTimeSlotId() + "");
        }
        formBody.add("attendance_date", mTeacherAttendanceView.getAttendanceDate());
        // Formats a 24-hour time such as 14:05, using the English locale so the digits are ASCII.
        SimpleDateFormat timeSdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        String currentTime = timeSdf.format(System.currentTimeMillis());
        formBody.add("attendance_time", currentTime);
        formBody.add("class_section_id", classSectionId + "");
        // Starts as the user's session and is replaced by the first student's session when the
        // list is not empty. An empty list posts the user's session and no studentInfo entries.
        int sessionId =  mTeacherAttendanceView.getActivity().userInfo.getSessionId();
        // Indexes only the students actually posted, so the array keys stay contiguous. For
        // example, statuses [P, NONE, NONE] post indices 0 and 1 for list positions 1 and 2.
        int totalPosted = 0;
        for (int a = 0; a < mTeacherAttendanceView.getStudentList().size(); a++) {
            StudentAttendance studentAttendance = mTeacherAttendanceView.getStudentList().get(a);
            // the first student's session replaces the user's session
            if(a==0){
                sessionId = studentAttendance.getSessionId();
            }
            // Students that loaded with a recorded status are skipped, so only new marks are sent.
            if (studentAttendance.getStatus() == AttendanceStatus.NONE) {
                formBody.add("studentInfo[" + totalPosted + "][student_session_id]", studentAttendance.getStudentSessionId() + "");
                // markState 1 → P, 2 → A, 4 → L with is_full_day, and anything else → NM. The
                // success handler repeats this mapping, so change both together.
                if (studentAttendance.markState == 1) {
                    formBody.add("studentInfo[" + totalPosted + "][attendance_status]", "P");
                } else if (studentAttendance.markState == 2) {
                    formBody.add("studentInfo[" + totalPosted + "][attendance_status]", "A");
                }else if (studentAttendance.markState == 4) {
                    // leaveTypeIndex may still be -1 if the server omitted is_full_day.
                    formBody.add("studentInfo[" + totalPosted + "][is_full_day]", studentAttendance.leaveTypeIndex+"");
                    formBody.add("studentInfo[" + totalPosted + "][attendance_status]", "L");
                } else {
                    formBody.add("studentInfo[" + totalPosted + "][attendance_status]", "NM");
                }
                totalPosted++;
            }
        }
        // Added after the loop because it depends on the first student's session.
        formBody.add("session_id",sessionId+"");
        FormBody body = formBody.build();
        NetworkRequest networkRequest = new NetworkRequest(mTeacherAttendanceView.getActivity(), new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                if (mTeacherAttendanceView == null) {
                    return;
                }
                try {
                    JSONObject jsonResult = new JSONObject((String) response);
                    if (jsonResult.getBoolean("success")) {
                        ToastUtils.showToast(mTeacherAttendanceView.getActivity(), jsonResult.getString("message"));
                        for (int a = 0; a < mTeacherAttendanceView.getStudentList().size(); a++) {
                            StudentAttendance studentAttendance = mTeacherAttendanceView.getStudentList().get(a);
                            // Uses the same NONE filter as the posting loop, so exactly the posted
                            // entries change. markState 4 becomes the generic LEAVE, not HL or PL.
                            if (studentAttendance.status == AttendanceStatus.NONE) {
                                if (studentAttendance.markState == 1) {
                                    studentAttendance.status = AttendanceStatus.PRESENT;
                                } else if (studentAttendance.markState == 2) {
                                    studentAttendance.status = AttendanceStatus.ABSENT;
                                }else if (studentAttendance.markState == 4) {
                                    studentAttendance.status = AttendanceStatus.LEAVE;
                                } else {
                                    studentAttendance.status = AttendanceStatus.NOT_MARKED;
                                }
                            }
                        }
                        // Passes isDisabled as true because attendance has now been taken, with
                        // the edit flag stored at load time.
                        mTeacherAttendanceView.updateButtons(getIsPreviousEdit(),true);
                        mTeacherAttendanceView.refreshAttendance();
                    } else {
                        ToastUtils.showToast(mTeacherAttendanceView.getActivity(), jsonResult.getString("message"));

                    }
                } catch (JSONException e) {
                    // Only JSONException is caught here, unlike the list handler, which catches
                    // every Exception.
                    e.printStackTrace();
                    ToastUtils.showToast(mTeacherAttendanceView.getActivity(), e.getMessage());
                }
            }

            @Override
            public void onFailure() {
                if (mTeacherAttendanceView == null) {
                    return;
                }
                ToastUtils.showToast(mTeacherAttendanceView.getActivity(), R.string.internet_error);
            }

            @Override
            public void onFinish() {
                if (mTeacherAttendanceView == null) {
                    return;
                }
                // Re-enables the events that were disabled when the submit started, then hides
                // progress.
                mTeacherAttendanceView.getActivity().enableEvents();
                mTeacherAttendanceView.hideProgress();
            }
        });
        networkRequest.execute("Attendances/takeStudentAttendance.json", mTeacherAttendanceView.getActivity().userInfo.getServerUrl(),
                body, false, NetworkRequest.ApiTarget.APP1);
    }
    /**
     * Read by the list and submit success handlers when they update the buttons.
     */
    int getIsPreviousEdit() {
        return isPreviousEdit;
    }

    void setIsPreviousEdit(int isPreviousEdit) {
        this.isPreviousEdit = isPreviousEdit;
    }
}
