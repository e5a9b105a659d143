/*
 * Signs a user in: login posts the credentials and device details, checks the reply for success
 * and a non-empty menu list, shows a declaration first when one is pending, then saveUser stores
 * the account in UserInfo and hands the OTP data to the view. The screen stays locked from the
 * request until an error path or the OTP step takes over. The school code is normalised once and
 * used as the request target, as the declaration's code and, for role 100, as the stored code.
 */
package login;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.declaration.DeclarationDialog;
import network.ApiCallback;
import user.UserInfo;
import app.util.ToastUtils;

import com.zennolix.common.ESchoolApp;
import com.zennolix.ho.R;
import com.zennolix.networkOperations.NetworkRequest;

import java.net.UnknownHostException;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import schooldata.SchoolCache;
import schooldata.StudentCache;
import schooldata.TimeSlotCache;

public class LoginPresenter implements LoginAction {
    private LoginView view;

    public LoginPresenter(LoginView view) {
        this.view = view;
    }

    @Override
    public void login(final Context context, final String codeSchool,
                      final String usernameString,
                      final String passwordString,
                      final boolean isTokenRemember) {
        // The screen is locked before the request; the failure callback, a refused or unreadable
        // reply, a reply without menus, a failed save after the declaration, both
        // invalid-school-code paths, Decline and the OTP dialog's Cancel undo this.
        view.setLoading(View.VISIBLE);
        view.getActivity().disableEvents();
        // A one-element array so the callback, an inner class, can store the role id read from the
        // reply.
        final int[] roleId = {0};

        FormBody.Builder formBuilder = new FormBody.Builder();
        // The user name is trimmed while the password is sent exactly as typed.
        formBuilder.add("user_name", usernameString.trim());
        formBuilder.add("password", passwordString);
        formBuilder.add("school_code", codeSchool);
        formBuilder.add("device_id", view.getActivity().userInfo.getDeviceId());
        formBuilder.add("device_type", "android");
        formBuilder.add("device_token", view.getActivity().userInfo.getDeviceToken());
        FormBody formBody = formBuilder.build();
        // Normalises the code: " CEO_ABC " becomes "abc"; every "ceo" and underscore anywhere in
        // it is removed, so a code of just "ceo" becomes empty and is rejected below.
        String devSchoolCode = codeSchool.trim().toLowerCase().replace("ceo", "").replace("_", "");
        NetworkRequest request = new NetworkRequest(view.getActivity(), new ApiCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailure() {
                view.getActivity().enableEvents();
                view.setLoading(View.GONE);
            }

            @Override
            public void onSuccess(Object result) {
                // If the view has gone by the time the reply arrives, nothing is done.
                if (view == null) {
                    return;
                }
                UserInfo userInfo = view.getActivity().userInfo;
                try {
                    JSONObject loginUserObj = new JSONObject((String) result);
                    if (loginUserObj.getBoolean("success")) {
                        JSONObject resultObj = loginUserObj.getJSONObject("result");
                        // Read before the menu check, since both the declaration arguments and
                        // saveUser need it.
                        roleId[0] = resultObj.getInt("role_id");
                        JSONArray menusArray = resultObj.optJSONArray("menus");
                        final int userId = resultObj.getInt("user_id");
                        // A reply without is_declaration counts as 0.
                        final int isDeclaration = resultObj.optInt("is_declaration", 0);
                        if (menusArray != null && menusArray.length() > 0) {
                            // The declaration is shown only while UserInfo still marks it pending
                            // for this user id, and only when the app-wide flag or the reply's own
                            // flag asks for it.
                            if ((ESchoolApp.hasLmRestrictions || isDeclaration == 1) && userInfo.isDeclarationPending(userId)) {
                                Bundle args = new Bundle();
                                args.putString("declaration", resultObj.getString("declaration"));
                                args.putInt("user_id", userId);
                                args.putInt("role_id", roleId[0]);
                                // The dialog gets the normalised code, not the typed one.
                                args.putString("school_code", devSchoolCode);
                                DeclarationDialog declarationDialog = new DeclarationDialog();
                                declarationDialog.setArguments(args);
                                declarationDialog.show(view.getActivity().getSupportFragmentManager(), "DeclarationDialog");
                                // Nothing is saved until the user accepts; the pending flag is
                                // cleared only after saveUser has succeeded.
                                declarationDialog.setCallback(() -> {
                                    //continue with the login after acceptance of declaration

                                    try {
                                        saveUser(codeSchool, usernameString, passwordString, roleId[0], userInfo, resultObj);
                                        userInfo.setDeclarationPending(false, userId);
                                        userInfo.setTokenRemember(isTokenRemember);
                                    } catch (Exception e) {
                                        // Unlike the outer catch, this path does not clear
                                        // userInfo.
                                        e.printStackTrace();
                                        ToastUtils.showToast(context, e.getMessage());
                                        view.getActivity().enableEvents();
                                        view.setLoading(View.GONE);
                                    }

                                });

                            } else {
                                // Without a declaration the account is saved straight away; a
                                // JSONException from saveUser lands in the outer catch, which
                                // clears userInfo.
                                saveUser(codeSchool, usernameString, passwordString, roleId[0], userInfo, resultObj);
                                userInfo.setTokenRemember(isTokenRemember);
                            }
                        } else {
                            ToastUtils.showToast(context, R.string.your_account_not_linked_with_menu);
                            view.getActivity().enableEvents();
                            view.setLoading(View.GONE);
                        }
                    } else {
                        // A refused reply carries its text under messages.message.
                        JSONObject messageObj = loginUserObj.getJSONObject("messages");
                        ToastUtils.showToast(context, messageObj.getString("message"));
                        view.getActivity().enableEvents();
                        view.setLoading(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Wipes whatever saveUser had stored before it failed.
                    userInfo.clear();
                    ToastUtils.showToast(context, e.getMessage());
                    view.getActivity().enableEvents();
                    view.setLoading(View.GONE);
                }
            }
        });
        request.setErrorListener(new NetworkRequest.ErrorListener() {
            @Override
            public void onError(Exception error) {
                // The toast is posted to the UI thread because the error listener may be called
                // from another thread.
                view.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An unknown host is reported as an unregistered school; any other error
                        // as a connection problem.
                        if (error instanceof UnknownHostException)
                            ToastUtils.showToast(context, "School is not registered with Campusly.Please contact with  School.");
                        else
                            ToastUtils.showToast(context, R.string.internet_error);
                    }
                });
            }
        });
        // An empty normalised code never reaches the network.
        if (!TextUtils.isEmpty(devSchoolCode)) {
            try {
                request.execute("v1/login/loginV3.json", devSchoolCode, formBody, false, NetworkRequest.ApiTarget.APP1);
            } catch (Exception e) {
                // If execute throws, the lock is released and the code is reported as invalid.
                view.setLoading(View.GONE);
                view.getActivity().enableEvents();
                ToastUtils.showToast(context, "Please enter valid school code");
            }
        } else {
            ToastUtils.showToast(context, "Please enter valid school code");
            view.getActivity().enableEvents();
            view.setLoading(View.GONE);
        }
    }

    /**
     * Fields read with get* are required: a missing name, user_id, avatar, session_id, sessions or
     * menus throws JSONException before the OTP step, while opt* fields fall back to 0 or a
     * default text. Menus and the OTP call come last, so showOtp is reached only once everything
     * else is stored.
     */
    private void saveUser(String schoolCode, String user_name, String passwordString, int roleId, UserInfo userInfo, final JSONObject resultObj) throws JSONException {
        userInfo.setName(resultObj.getString("name"));
        userInfo.setUserId(resultObj.getInt("user_id"));
        userInfo.setAvatar(resultObj.getString("avatar"));
        userInfo.setRoleId(roleId);
        userInfo.setSchoolCode(schoolCode.trim());
        userInfo.setUsername(user_name.trim());
        userInfo.setPassword(passwordString);
        userInfo.setRouteId(resultObj.optInt("route_id", 0));
        userInfo.setRouteCode(resultObj.optString("route_code", ""));
        userInfo.setSessionId(resultObj.getInt("session_id"));
        userInfo.setDesignation(resultObj.optString("designation", ""));
        userInfo.setBucketSecretKey(resultObj.optString("bucket_secret_key", ""));
        userInfo.setBucketId(resultObj.optString("bucket_id", ""));
        userInfo.setSessions(resultObj.getJSONArray("sessions").toString());
        userInfo.setAboutUsUrl(resultObj.optString("about_us_url", "http://campusly.example"));
        // Stored as "lat,lng"; with both missing this is just ",".
        userInfo.setLocation(resultObj.optString("lat", "") + "," + resultObj.optString("lng", ""));
        // The time-slot and student caches are reset on every login; the school cache only for role 100.
        TimeSlotCache.reset();
        StudentCache.reset();
        // The account's first student (school) is current, as after a fresh sign-in; a switch
        // from an account with more of them would otherwise keep an index past its list.
        userInfo.setSelectedIndex(0);
        //If Role is CEO, then get Data of the CEO Here
        if (roleId == 100) {
            SchoolCache.reset();
            userInfo.setSchools(resultObj.getJSONArray("schools").toString());
            // This overwrites the trimmed code set above. It is lower-cased first, as for the
            // login request, so "ceo_abc" and "CEO_ABC" both give "abc".
            userInfo.setSchoolCode(schoolCode.trim().toLowerCase().replace("ceo", "").replace("_", ""));
        } else {
            // A reply without time_slots stores an empty string.
            userInfo.setTimeSlots(resultObj.optJSONArray("time_slots") != null ? resultObj.optJSONArray("time_slots").toString() : "");
            userInfo.setAttendanceType(resultObj.getInt("attendance_type"));
            userInfo.setSchoolName(resultObj.getString("school_name"));
            // These roles must have class_lists; a missing array throws.
            if (roleId == 8 ||
                    roleId == 39 ||
                    roleId == 2 ||
                    roleId == 9 ||
                    roleId == 22 ||
                    roleId == 3 ||
                    roleId == 20 ||
                    roleId == 25 ||
                    roleId == 26) {
                userInfo.setClassLists(resultObj.getJSONArray("class_lists").toString());
            } else if (roleId == 4 || roleId == 5) {
                // Roles 4 and 5 may lack student_lists, which is then not set here; their class
                // list comes from specification or is empty.
                if (resultObj.has("student_lists"))
                    userInfo.setStudentLists(resultObj.getJSONArray("student_lists").toString());
                userInfo.setClassLists(resultObj.optJSONArray("specification") != null ? resultObj.optJSONArray("specification").toString() : "");
            } else {
                // Every other role also requires class_lists.
                userInfo.setClassLists(resultObj.getJSONArray("class_lists").toString());
            }
        }
        userInfo.setMenus(resultObj.getJSONArray("menus").toString());
        // A missing isOtpRequired passes 0, and missing otp fields pass empty strings.
        view.showOtp(resultObj.optInt("isOtpRequired"), resultObj.optString("otp"), resultObj.optString("otp_text"));
    }
}
