/*
 * Wraps the app's server endpoints as static calls. Each method gathers ids from UserInfo, the
 * cached current student in StudentCache or the selected school in SchoolCache, and puts them into
 * a query string or an OkHttp form body. It then runs a NetworkRequest against a base URL and
 * turns the ApiCallback outcome into ApiRequestListener.result(success, data). Many callbacks pass
 * the raw response through, while others parse the JSON into a sub-object, a URL, a message, an id
 * or a caller-supplied list. Posting an activity is a two-step chain, and two methods upload files
 * to S3 through TransferUtility.
 */
package com.zennolix.networkOperations;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.mobileconnectors.s3.transferutility.UploadOptions;
import com.zennolix.activities.AddMark.StudentMarkPresenter;
import com.zennolix.activities.BaseActivity;
import com.zennolix.common.ESchoolApp;
import com.zennolix.ho.R;
import com.zennolix.models.Almanac;
import com.zennolix.models.ClassStudent;
import com.zennolix.models.ExamCategory;
import com.zennolix.models.ExamSkill;
import com.zennolix.models.FeedbackData;
import com.zennolix.models.LogMedia;
import com.zennolix.models.NoticeRecipient;
import com.zennolix.models.Paper;
import com.zennolix.models.Specification;
import com.zennolix.models.StudentAttendance;
import com.zennolix.models.StudentKeyValue;
import com.zennolix.models.StudentLogMedia;
import com.zennolix.models.Vehicle;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import network.ApiCallback;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import schooldata.SchoolCache;
import schooldata.StudentCache;
import storage.StorageLocation;
import user.UserInfo;
import app.util.FileOpener;
import app.util.Logger;
import app.util.S3Storage;
import app.util.ToastUtils;

@Keep
public class ApiRequest {

    /**
     * Switches the user's active session by sending user_id and the new session_id in the query
     * string with an empty form body. The base URL is always the user's own server URL here, with
     * no role 100 branch. The listener gets true with the raw response, or false with null.
     */
    @Keep
    public static void changeSession(@NonNull Context context, @NonNull UserInfo userInfo, int sessionId,
                                     @NonNull ApiRequestListener listener) {
        // An empty FormBody is still built because execute takes a body argument; every parameter
        // of this call travels in the URL.
        FormBody formBody = new FormBody.Builder()
                .build();
        // The context is cast to Activity, so callers must pass an Activity; any other Context
        // type throws ClassCastException before the request starts. The same cast appears in most
        // methods below.
        new NetworkRequest((Activity) context, new ApiCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
                listener.result(true, result);
            }

            @Override
            public void onFailure() {
                listener.result(false, null);
            }

            // Nothing runs on finish; callers learn the outcome only through onSuccess or
            // onFailure relaying to the listener.
            @Override
            public void onFinish() {
            }
        }).execute("v1/login/sessionChange?user_id=" + userInfo.getUserId() + "&session_id=" +
                        sessionId, userInfo.getServerUrl(), formBody, true,
                NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Posts user and role ids, plus the current student's ids for role 5, to
     * v1/versions/check_updates. The raw response goes to the listener on success.
     */
    @Keep
    public static void checkUpdate(@NonNull Context context, @NonNull UserInfo userInfo,
                                   @NonNull ApiRequestListener listener) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("user_id", "" + userInfo.getUserId());
        formBuilder.add("role_id", "" + userInfo.getRoleId());
        // For role 5 the student fields come from StudentCache's current student, so that cache
        // must already hold a current student or getCurrentStudent's result is dereferenced here.
        if (userInfo.getRoleId() == 5) {
            StudentAttendance mCurrentStudent = StudentCache.getInstance(userInfo).getCurrentStudent();
            formBuilder.add("session_id", "" + mCurrentStudent.getSessionId());
            formBuilder.add("class_section_id", "" + mCurrentStudent.getClassSectionId());
            formBuilder.add("student_id", "" + mCurrentStudent.getStudentId());
            formBuilder.add("student_session_id", "" + mCurrentStudent.getStudentSessionId());
        }
        // Common fields from NetworkRequest.addCommonFields are appended after the call-specific
        // ones and before build() freezes the body; adding fields after build would not reach the
        // request.
        NetworkRequest.addCommonFields(context, formBuilder, userInfo);
        FormBody formBody = formBuilder.build();
        // For role 100 the base URL is the url of the school currently selected in SchoolCache;
        // every other role uses userInfo.getServerUrl(). Most methods below repeat this same
        // choice inline.
        new NetworkRequest((Activity) context, new ApiCallback() {

            @Override
            public void onSuccess(@NonNull Object result) {
                listener.result(true, result);
            }

            @Override
            public void onFailure() {
                listener.result(false, null);
            }

            @Override
            public void onFinish() {
            }
        }).execute("v1/versions/check_updates", userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url : userInfo.getServerUrl(),
                formBody, false, NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Posts edited profile fields and optional attachment descriptors to users/studentUpdate.json
     * as indexed form arrays. It reads UserInfo itself through UserInfo.getInstance and takes an
     * Activity parameter, so no cast is needed.
     */
    @Keep
    public static void updateStudentDetail(Activity context, ArrayList<StudentKeyValue> studentKeyValues,
                                           ArrayList<StudentLogMedia> studentLogMedia,
                                           ApiRequestListener listener) {
        UserInfo userInfo = UserInfo.getInstance(context);
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("UserDetail[role_id]", "" + userInfo.getRoleId());
        formBody.add("UserDetail[user_id]", "" + userInfo.getUserId());
        formBody.add("session_id", "" + userInfo.getSessionId());
        // Each StudentKeyValue becomes two entries at the same index. For example [(a,1),(b,2)]
        // yields UserDetail[Fields][0][name]=a, [0][value]=1, [1][name]=b and [1][value]=2; an
        // empty list adds none.
        for (int i = 0; i < studentKeyValues.size(); i++) {
            StudentKeyValue studentKeyValue = studentKeyValues.get(i);
            formBody.add("UserDetail[Fields][" + i + "][name]", studentKeyValue.key);
            formBody.add("UserDetail[Fields][" + i + "][value]", studentKeyValue.value);
        }

        // A null attachment list skips this loop entirely, so attachments are optional. Each
        // present item adds name, value and is_required at its index.
        if (studentLogMedia != null)
            for (int i = 0; i < studentLogMedia.size(); i++) {
                StudentLogMedia studentLogMedia1 = studentLogMedia.get(i);
                formBody.add("attachments[" + i + "][name]", studentLogMedia1.name);
                formBody.add("attachments[" + i + "][value]", studentLogMedia1.value);
                // is_required is sent as the string form of isRequired, for example "true" or
                // "false" if the field is boolean.
                formBody.add("attachments[" + i + "][is_required]", studentLogMedia1.isRequired + "");

            }
        // Common fields are built from the application context rather than the passed Activity;
        // the result is the same request body whichever screen called.
        NetworkRequest.addCommonFields(ESchoolApp.getAppContext(), formBody, userInfo);
        FormBody formBody1 = formBody.build();
        new NetworkRequest(context, new ApiCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
                listener.result(true, result);
            }

            @Override
            public void onFailure() {
                listener.result(false, null);
            }

            @Override
            public void onFinish() {
            }
        }).execute("users/studentUpdate.json",
                userInfo.getRoleId() == 100 ?
                        SchoolCache.getInstance(userInfo).getCurrentSchool().url : userInfo.getServerUrl(),
                formBody1, false, NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Fetches users/studentList.json for a class section, optionally filtered by student name.
     * Every parameter goes into the query string and the form body stays empty.
     */
    @Keep
    public static void getStudentsList(Context context, UserInfo userInfo,
                                       String classSectionId, String studentName,
                                       ApiRequestListener listener) {
        // The query is assembled without a leading '?' because the path literal in execute already
        // ends with one.
        StringBuilder requestBody = new StringBuilder(
                "role_id=" + userInfo.getRoleId() + "&class_section_id=" + classSectionId);
        requestBody.append("&user_id=" + userInfo.getUserId());

        // Only the name is URL-encoded with Uri.encode; "Ann Lee" is sent as Ann%20Lee. An empty
        // or null name leaves student_name out entirely.
        if (!TextUtils.isEmpty(studentName))
            requestBody.append("&student_name=" + Uri.encode(studentName));
        // For role 5 the current student's id from StudentCache is added, so the server receives
        // both user_id and student_id.
        if (userInfo.getRoleId() == 5)
            requestBody.append("&student_id=" +
                    StudentCache.getInstance(userInfo).getCurrentStudent().getStudentId());

        FormBody formBody = new FormBody.Builder()
                .build();

        // session_id is appended after the builder's contents, giving for example
        // users/studentList.json?role_id=3&class_section_id=12&user_id=9&session_id=4.
        new NetworkRequest((Activity) context, new ApiCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
                listener.result(true, result);

            }

            @Override
            public void onFailure() {
                listener.result(false, null);

            }

            @Override
            public void onFinish() {

            }
        }).execute("users/studentList.json?" + requestBody + "&session_id=" +
                        userInfo.getSessionId(), userInfo.getRoleId() == 100 ?
                        SchoolCache.getInstance(userInfo).getCurrentSchool().url : userInfo.getServerUrl(),
                formBody, true, NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Looks up login details for a mobile number against a caller-supplied base URL, adding the
     * app's package name. The mobile number is inserted into the query without encoding, so it
     * must already be URL-safe.
     */
    public static void getUsersLoginDetails(BaseActivity activity,
                                            String baseUrl, String username,
                                            ApiRequestListener listener) {
        UserInfo userInfo = activity.userInfo;
        StringBuilder requestBody = new StringBuilder(
                "mobile_no=" + username + "&package_name=" + activity.getPackageName());

        FormBody formBody = new FormBody.Builder()
                .build();

        new NetworkRequest(activity, new ApiCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
                listener.result(true, result);
            }

            @Override
            public void onFailure() {
                listener.result(false, null);
            }

            @Override
            public void onFinish() {
            }
        }).execute("GuestLogin/getUsersLoginDetails?" + requestBody, baseUrl,
                formBody, true, NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Requests an OTP for a mobile number, sending the name URL-encoded and the mobile number as
     * given. The base argument is the literal "demo_school" rather than any user's server URL.
     */
    public static void sendOtp(BaseActivity activity, String name, String username,
                               ApiRequestListener listener) {
        UserInfo userInfo = activity.userInfo;

        StringBuilder requestBody = new StringBuilder(
                "mobile_no=" + username + "&name=" + Uri.encode(name) + "&package_name=" + activity.getPackageName());

        FormBody formBody = new FormBody.Builder()
                .build();

        new NetworkRequest(activity, new ApiCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
                listener.result(true, result);
            }

            @Override
            public void onFailure() {
                listener.result(false, null);
            }

            @Override
            public void onFinish() {
            }
        }).execute("GuestLogin/sendOtp?" + requestBody,
                "demo_school", formBody, true,
                NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Progress channel for uploadMediaToS3. Status 0 comes with a percentage while bytes move, 1
     * means completed, and -1 means failed, cancelled, errored or a source that could not be
     * opened. The progress value is 0 for those final statuses.
     */
    @Keep
    public interface UploadingListener {
        void result(int status, int progress);
    }

    /**
     * Fetches schoolInfo.json with no parameters beyond what the base URL selects, passing the raw
     * response through.
     */
    @Keep
    public static void getSchoolInfo(Context context, UserInfo userInfo,
                                     ApiRequestListener listener) {
        FormBody formBody = new FormBody.Builder()
                .build();

        new NetworkRequest((Activity) context, new ApiCallback() {

            @Override
            public void onSuccess(@NonNull Object result) {
                listener.result(true, result);
            }

            @Override
            public void onFailure() {
                listener.result(false, null);
            }

            @Override
            public void onFinish() {
            }
        }).execute("schoolInfo.json",
                userInfo.getRoleId() == 100 ?
                        SchoolCache.getInstance(userInfo).getCurrentSchool().url :
                        userInfo.getServerUrl(), formBody, true,
                NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Loads the recipients for a notice and fills the caller's list in place. The listener only
     * signals the outcome, with "" as data on success.
     */
    @Keep
    public static void getUserListForNotice(Context context, ArrayList<NoticeRecipient> studentArrayList,
                                            int roleId, UserInfo userInfo, int class_section_id,
                                            ApiRequestListener listener) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("user_id", "" + userInfo.getUserId());
        formBuilder.add("class_section_id", "" + class_section_id);
        // Any roleId other than 4 is sent as "6", so the method offers only those two recipient
        // groups.
        formBuilder.add("role_id", roleId == 4 ? "4" : "6");
        formBuilder.add("session_id", userInfo.getSessionId() + "");
        NetworkRequest.addCommonFields(ESchoolApp.getAppContext(), formBuilder, userInfo);
        FormBody formBody = formBuilder.build();
        new NetworkRequest((Activity) context, new ApiCallback() {
            public void onSuccess(@NonNull Object result) {
                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    // On success the caller's list is replaced. It is cleared, then given a first
                    // entry with id 0 whose label depends on roleId, then one NoticeRecipient per
                    // row of the result array. A false success flag leaves the list untouched.
                    if (jsonObject.getBoolean("success")) {
                        studentArrayList.clear();
                        studentArrayList.add(new NoticeRecipient(0,
                                roleId == 4 ? "Send to all Teachers"
                                        : "Send to all students"));
                        JSONArray studentList = jsonObject.getJSONArray("result");
                        for (int i = 0; i < studentList.length(); i++) {
                            JSONObject jsonObject1 = studentList.getJSONObject(i);
                            NoticeRecipient studentClass = new NoticeRecipient(
                                    jsonObject1.getInt("user_id"),
                                    jsonObject1.getString("name"));
                            studentArrayList.add(studentClass);
                        }
                        listener.result(true, "");
                    } else {
                        listener.result(false, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.result(false, null);
                }
            }

            public void onFailure() {
                listener.result(false, null);
            }

            public void onFinish() {
            }
        }).execute("news/getUserList",
                userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url :
                        userInfo.getServerUrl(), formBody, false, NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Sends a caller-built enquiry form to HoEnquiry/add.json. No common fields are added here, so
     * the builder must already contain whatever the server needs.
     */
    @Keep
    public static void addEnquiry(@NonNull Context context, FormBody.Builder builder,
                                  @NonNull ApiRequestListener listener) {
        UserInfo userInfo = UserInfo.getInstance(context);

        FormBody formBody = builder.build();

        new NetworkRequest((Activity) context, new ApiCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    // The listener receives the server's success flag and message. On a false flag
                    // the message is also toasted after the listener returns.
                    listener.result(jsonObject.getBoolean("success"), jsonObject.getString("message"));
                    if (!jsonObject.getBoolean("success"))
                        ToastUtils.showToast(context, jsonObject.getString("message"));
                } catch (Exception e) {
                    listener.result(false, "");
                    e.printStackTrace();
                    ToastUtils.showToast(context, R.string.internet_error);
                }

            }

            // A transport failure both toasts internet_error and reports false with null, unlike
            // the parse path above, which passes "".
            @Override
            public void onFailure() {
                ToastUtils.showToast(context, R.string.internet_error);
                listener.result(false, null);
            }

            @Override
            public void onFinish() {
            }
        }).execute("HoEnquiry/add.json",
                userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url :
                        userInfo.getServerUrl(), formBody, false, NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Fetches enquiry purposes and types from a caller-supplied base URL. On success the result
     * object is re-serialised to a String. On a false flag or an unparseable body the raw response
     * string is passed instead, so callers cannot use the data type alone to judge success.
     */
    @Keep
    public static void getEnquiryPurposeAndType(@NonNull Context context, @NonNull String baseUrl,
                                                ApiRequestListener listener) {
        FormBody formBody = new FormBody.Builder()
                .build();
        new NetworkRequest((Activity) context, new ApiCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    if (jsonObject.getBoolean("success")) {
                        listener.result(true, jsonObject.getJSONObject("result").toString());
                    } else {
                        listener.result(false, result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.result(false, result);
                }
            }

            @Override
            public void onFailure() {
                listener.result(false, null);
            }

            @Override
            public void onFinish() {
            }
        }).execute("enquiry/enquiryData.json", baseUrl, formBody, true,
                NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Fetches the field definitions for a new enquiry. Success data is a JSONObject, not a String.
     * Failure data is always a message string: the server's message, or the internet_error
     * resource on parse or transport failure.
     */
    @Keep
    public static void newEnquiryFields(@NonNull Context context, ApiRequestListener listener) {
        UserInfo userInfo = UserInfo.getInstance(context);
        FormBody formBody = new FormBody.Builder()
                .build();

        new NetworkRequest((Activity) context, new ApiCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    if (jsonObject.getBoolean("success")) {
                        listener.result(true, jsonObject.getJSONObject("result"));
                    } else {
                        listener.result(false, jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    listener.result(false, context.getString(R.string.internet_error));
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                listener.result(false, context.getString(R.string.internet_error));
            }

            @Override
            public void onFinish() {
            }
        }).execute("HoEnquiry/newEnquiryFields?user_id=" + userInfo.getUserId() +
                        "&role_id=" + userInfo.getRoleId(),
                userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url
                        : userInfo.getServerUrl(), formBody, true,
                NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Sends a caller-built update form to HoEnquiry/enquiryUpdate without adding common fields. On
     * success the listener gets the result object as a String.
     */
    @Keep
    public static void updateEnquiry(@NonNull Context context, FormBody.Builder builder,
                                     @NonNull ApiRequestListener listener) {
        UserInfo userInfo = UserInfo.getInstance(context);

        FormBody formBody = builder.build();

        new NetworkRequest((Activity) context, new ApiCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    // The server message is toasted before the success flag is read, so it appears
                    // for both outcomes; a response lacking "message" falls into the catch and
                    // reports failure.
                    ToastUtils.showToast(context, jsonObject.getString("message"));
                    if (jsonObject.getBoolean("success")) {
                        listener.result(true, jsonObject.getJSONObject("result").toString());
                    } else {
                        listener.result(false, "");
                    }
                } catch (Exception e) {
                    listener.result(false, "");
                    e.printStackTrace();
                    ToastUtils.showToast(context, R.string.internet_error);
                }
            }

            @Override
            public void onFailure() {
                ToastUtils.showToast(context, R.string.internet_error);
                listener.result(false, null);
            }

            @Override
            public void onFinish() {
            }
        }).execute("HoEnquiry/enquiryUpdate",
                userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url :
                        userInfo.getServerUrl(), formBody, false, NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Fetches one page of enquiries, 50 at a time, filtered by the given strings. None of the
     * filter values is URL-encoded, so callers must pass query-safe text.
     */
    @Keep
    public static void getEnquiryList(Context context, String leads_type,
                                      UserInfo userInfo, String lastSyncDate, String dates, String purpose,
                                      String name, String status, String sourceType,
                                      ApiRequestListener listener) {
        // For role 5 the current student's id replaces the user's own id as the user_id value.
        int studentId = userInfo.getUserId();
        if (userInfo.getRoleId() == 5)
            studentId = StudentCache.getInstance(userInfo).getCurrentStudent().getStudentId();

        // The builder opens with the bare id because the path in execute ends in user_id=,
        // producing for example HoEnquiry/enquiries?user_id=9&limit=50&role_id=3&leads_type=….
        StringBuilder requestBody = new StringBuilder("" + studentId);
        requestBody.append("&limit=50");
        requestBody.append("&role_id=" + userInfo.getRoleId());
        requestBody.append("&leads_type=" + leads_type);
        requestBody.append("&date_range=" + dates);
        requestBody.append("&last_sync_date=" + lastSyncDate);
        requestBody.append("&purpose=" + purpose);
        requestBody.append("&name=" + name);
        requestBody.append("&type=" + status);
        requestBody.append("&source_type=" + sourceType);
        // class_section_id is sent with an empty value on every call, followed by session_id from
        // execute.
        requestBody.append("&class_section_id=");


        FormBody formBody = new FormBody.Builder()
                .build();
        new NetworkRequest((Activity) context, new ApiCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
                listener.result(true, result);
            }

            @Override
            public void onFailure() {
                listener.result(false, null);
            }

            @Override
            public void onFinish() {
            }
        }).execute("HoEnquiry/enquiries?user_id=" + requestBody + "&session_id=" +
                        userInfo.getSessionId(), userInfo.getRoleId() == 100 ?
                        SchoolCache.getInstance(userInfo).getCurrentSchool().url : userInfo.getServerUrl(),
                formBody, true, NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Fetches one enquiry's full details. Data is the result JSONObject on success, or a message
     * string on any failure, as in newEnquiryFields.
     */
    @Keep
    public static void enquiryFullDetails(@NonNull Context context, String enquiryId, ApiRequestListener listener) {
        UserInfo userInfo = UserInfo.getInstance(context);
        FormBody formBody = new FormBody.Builder()
                .build();

        new NetworkRequest((Activity) context, new ApiCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    if (jsonObject.getBoolean("success")) {
                        listener.result(true, jsonObject.getJSONObject("result"));
                    } else {
                        listener.result(false, jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    listener.result(false, context.getString(R.string.internet_error));
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                listener.result(false, context.getString(R.string.internet_error));
            }

            @Override
            public void onFinish() {
            }
        }).execute("HoEnquiry/enquiryFullDetails?enquiry_id=" + enquiryId + "&user_id=" +
                        userInfo.getUserId() +
                        "&role_id=" + userInfo.getRoleId(),
                userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url
                        : userInfo.getServerUrl(), formBody, true,
                NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Fetches source types from a caller-supplied base URL. On success the result array is
     * returned as a String, and on failure the raw response, so callers parse it themselves.
     */
    @Keep
    public static void getSourceTypes(@NonNull Context context, @NonNull String baseUrl,
                                      ApiRequestListener listener) {
        FormBody formBody = new FormBody.Builder()
                .build();
        new NetworkRequest((Activity) context, new ApiCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    if (jsonObject.getBoolean("success")) {
                        listener.result(true, jsonObject.getJSONArray("result").toString());
                    } else {
                        listener.result(false, result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.result(false, result);
                }
            }

            @Override
            public void onFailure() {
                listener.result(false, null);
            }

            @Override
            public void onFinish() {
            }
        }).execute("HoEnquiry/getSourceTypes", baseUrl, formBody, true,
                NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Fetches the data for one enquiry key. Success data is a JSONArray object, while failures
     * carry the server message or the internet_error string.
     */
    @Keep
    public static void enquiryKeyData(@NonNull Context context, String key, ApiRequestListener listener) {
        UserInfo userInfo = UserInfo.getInstance(context);

        FormBody formBody = new FormBody.Builder()
                .build();

        new NetworkRequest((Activity) context, new ApiCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    if (jsonObject.getBoolean("success")) {
                        listener.result(true, jsonObject.getJSONArray("result"));
                    } else {
                        listener.result(false, jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    listener.result(false, context.getString(R.string.internet_error));
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                listener.result(false, context.getString(R.string.internet_error));
            }

            @Override
            public void onFinish() {
            }
        }).execute("HoEnquiry/getEnquiryKeyData?key=" + key + "&user_id=" +
                        userInfo.getUserId() + "&role_id=" + userInfo.getRoleId(),
                userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url
                        : userInfo.getServerUrl(), formBody, true,
                NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Changes an enquiry's type through query parameters. The request object is created before the
     * URL is assembled; execute is what actually starts it.
     */
    @Keep
    public static void changeEnqyuiry(@NonNull Context context, String enquiry_id,
                                      String status, ApiRequestListener listener) {
        FormBody formBody = new FormBody.Builder()
                .build();
        NetworkRequest networkRequest = new NetworkRequest((Activity) context, new ApiCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    // The listener gets the server's success flag together with its message. A
                    // parse error passes the raw response with false instead.
                    listener.result(jsonObject.getBoolean("success"), jsonObject.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.result(false, result);
                }
            }

            @Override
            public void onFailure() {
                listener.result(false, null);
            }

            @Override
            public void onFinish() {
            }
        });

        UserInfo userInfo = UserInfo.getInstance(context);

        String BASE_URL = userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url :
                userInfo.getServerUrl();

        networkRequest.execute("enquiry/changeEnquiryType.json?enquiry_id=" + enquiry_id +
                "&type=" + status + "&user_id=" + userInfo.getUserId() + "&session_id=" +
                userInfo.getSessionId() + "&role_id=" + userInfo.getRoleId(), BASE_URL,
                formBody, true, NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Fetches the chat thread for an enquiry. For role 5 the user_id value is the current
     * student's id rather than the user's own.
     */
    @Keep
    public static void getEnquiryChat(Context context, UserInfo userInfo, String enquiryId,
                                      ApiRequestListener listener) {
        int student_id = userInfo.getUserId();
        if (userInfo.getRoleId() == 5)
            student_id = StudentCache.getInstance(userInfo).getCurrentStudent().getStudentId();

        // The builder starts with &user_id= so it can follow the enquiry id directly, for example
        // enquiry/iTalkChat?enquiry_id=5&user_id=9&session_id=4.
        StringBuilder requestBody = new StringBuilder("&user_id=" + student_id);
        FormBody formBody = new FormBody.Builder()
                .build();
        new NetworkRequest((Activity) context, new ApiCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
                listener.result(true, result);
            }

            @Override
            public void onFailure() {
                listener.result(false, null);
            }

            @Override
            public void onFinish() {
            }
        }).execute("enquiry/iTalkChat?enquiry_id=" + enquiryId + requestBody + "&session_id=" +
                        userInfo.getSessionId(), userInfo.getRoleId() == 100 ?
                        SchoolCache.getInstance(userInfo).getCurrentSchool().url : userInfo.getServerUrl(),
                formBody, true, NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Posts a feedback-list request for one activity, asking for 10 items with isNew=1. The caller
     * supplies the session id instead of taking the user's.
     */
    @Keep
    public static void getActivityFeedbackList(Context context, UserInfo userInfo, int activityId, int sessionId,
                                               String lastSyncDate, ApiRequestListener listener) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("role_id", "" + userInfo.getRoleId());
        formBuilder.add("user_id", "" + userInfo.getUserId());
        formBuilder.add("session_id", "" + sessionId);
        formBuilder.add("activity_id", "" + activityId);
        formBuilder.add("isNew", "" + 1);
        formBuilder.add("limit", "" + 10);
        // An empty lastSyncDate omits last_sync_date, which asks from the start; a null value
        // throws NullPointerException because isEmpty is called on it.
        if (!lastSyncDate.isEmpty())
            formBuilder.add("last_sync_date", lastSyncDate);
        if (userInfo.getRoleId() == 5)
            formBuilder.add("student_id", "" + StudentCache.getInstance(userInfo).getCurrentStudent().getStudentId());
        NetworkRequest.addCommonFields(ESchoolApp.getAppContext(), formBuilder, userInfo);
        FormBody formBody = formBuilder.build();
        new NetworkRequest((Activity) context, new ApiCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
                listener.result(true, result);
            }

            @Override
            public void onFailure() {
                listener.result(false, null);
            }

            @Override
            public void onFinish() {
            }
        }).execute("feedback/activityFeedback",
                userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url :
                        userInfo.getServerUrl(),
                formBody, false, NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Posts a feedback-list request about a target user and role, sending the caller's own ids
     * separately as my_role_id and my_user_id.
     */
    @Keep
    public static void getFeedbackList(Context context, UserInfo userInfo, int userId, int roleId,
                                       int classSectionId, String lastSyncDate, int eventId,
                                       ApiRequestListener listener) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("role_id", "" + roleId);
        formBuilder.add("user_id", "" + userId);
        formBuilder.add("my_role_id", "" + userInfo.getRoleId());
        formBuilder.add("my_user_id", "" + userInfo.getUserId());
        formBuilder.add("session_id", "" + userInfo.getSessionId());
        formBuilder.add("isNew", "" + 1);
        formBuilder.add("limit", "" + 10);
        // Each filter is sent only when set: activity_id for a non-zero eventId, class_section_id
        // for a positive id, and last_sync_date for a non-empty string.
        if (eventId != 0)
            formBuilder.add("activity_id", "" + eventId);
        if (classSectionId > 0)
            formBuilder.add("class_section_id", "" + classSectionId);
        if (!lastSyncDate.isEmpty())
            formBuilder.add("last_sync_date", lastSyncDate);
        if (userInfo.getRoleId() == 5)
            formBuilder.add("student_id", "" + StudentCache.getInstance(userInfo).getCurrentStudent().getStudentId());
        NetworkRequest.addCommonFields(ESchoolApp.getAppContext(), formBuilder, userInfo);
        FormBody formBody = formBuilder.build();
        new NetworkRequest((Activity) context, new ApiCallback() {
            public void onSuccess(@NonNull Object result) {
                listener.result(true, result);
            }

            public void onFailure() {
                listener.result(false, null);
            }

            public void onFinish() {
            }
        }).execute("feedback/feedbackListV2",
                userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url :
                        userInfo.getServerUrl(),
                formBody, false, NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Single callback used by nearly every method here. result is the success flag, and data's
     * type varies by method: a raw response String, a parsed JSONObject or JSONArray, a message, a
     * URL, an int id, a list, or null. Callers must cast to what their method passes.
     */
    @Keep
    public interface ApiRequestListener {
        void result(boolean result, Object data);
    }

    /**
     * Fetches v1/fees.json for the user's current session, passing the raw response through.
     */
    @Keep
    public static void getSchoolFee(Context context, UserInfo userInfo,
                                    ApiRequestListener listener) {
        FormBody formBody = new FormBody.Builder()
                .build();
        new NetworkRequest((Activity) context, new ApiCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
                listener.result(true, result);
            }

            @Override
            public void onFailure() {
                listener.result(false, null);

            }

            @Override
            public void onFinish() {

            }
        }).execute("v1/fees.json?session_id=" + userInfo.getSessionId(),
                userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url :
                        userInfo.getServerUrl(), formBody, true,
                NetworkRequest.ApiTarget.APP1);

    }

    /**
     * Fetches income figures, choosing the filter from daily_monthly. With type 1, id "0" adds
     * nothing and any other id adds month_id. Any other type adds the id as date.
     */
    @Keep
    public static void getSchoolIncome(Context context, UserInfo userInfo,
                                       int daily_monthly, String id, ApiRequestListener listener) {
        StringBuilder requestUrl = new StringBuilder();
        // Trace: (1, "0") gives v1/income/ceo_income.json?type=1&session_id=4, (1, "3") gives
        // ?type=1&month_id=3&session_id=4, and (2, X) gives ?type=2&date=X&session_id=4.
        if (daily_monthly == 1) {
            if (!id.equals("0"))
                requestUrl.append("&month_id=").append(id);
        } else requestUrl.append("&date=").append(id);
        FormBody formBody = new FormBody.Builder()
                .build();
        new NetworkRequest((Activity) context, new ApiCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
                listener.result(true, result);
            }

            @Override
            public void onFailure() {
                listener.result(false, null);
            }

            @Override
            public void onFinish() {
            }
        }).execute("v1/income/ceo_income.json?type=" + daily_monthly + requestUrl + "&session_id=" +
                        userInfo.getSessionId(),
                userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url :
                        userInfo.getServerUrl(), formBody, true,
                NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Fetches v1/attendances/listv2.json for the given roleId and the user's session.
     */
    @Keep
    public static void getSchoolAttendance(Context context, UserInfo userInfo, int roleId,
                                           ApiRequestListener listener) {
        FormBody formBody = new FormBody.Builder()
                .build();
        new NetworkRequest((Activity) context, new ApiCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
                listener.result(true, result);
            }

            @Override
            public void onFailure() {
                listener.result(false, null);
            }

            @Override
            public void onFinish() {
            }
        }).execute("v1/attendances/listv2.json?role_id=" + roleId + "&session_id=" +
                        userInfo.getSessionId(),
                userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url :
                        userInfo.getServerUrl(), formBody, true,
                NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Fetches expenses 30 at a time for a date filter, paging by lastSyncDate. Both values are
     * inserted unencoded.
     */
    @Keep
    public static void getSchoolExpense(Context context, UserInfo userInfo, String dates,
                                        String lastSyncDate, ApiRequestListener listener) {
        String requestParam = "?date=" + dates + "&limit=30&user_id=" + userInfo.getUserId() +
                "&role_id=" + userInfo.getRoleId() + "&last_sync_date=" + lastSyncDate;
        FormBody formBody = new FormBody.Builder()
                .build();
        new NetworkRequest((Activity) context, new ApiCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
                listener.result(true, result);
            }

            @Override
            public void onFailure() {
                listener.result(false, null);
            }

            @Override
            public void onFinish() {
            }
        }).execute("v1/Expense/listV2.json" + requestParam + "&session_id=" +
                        userInfo.getSessionId(),
                userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url :
                        userInfo.getServerUrl(), formBody, true,
                NetworkRequest.ApiTarget.APP1);

    }

    /**
     * Fetches verification documents, sending the id argument as user_id so callers can query a
     * user other than themselves.
     */
    @Keep
    public static void getDocuments(Context context, UserInfo userInfo,
                                    String id, ApiRequestListener listener) {
        FormBody formBody = new FormBody.Builder()
                .build();
        new NetworkRequest((Activity) context, new ApiCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
                listener.result(true, result);
            }

            @Override
            public void onFailure() {
                listener.result(false, null);
            }

            @Override
            public void onFinish() {
            }
        }).execute("verification_documents?user_id=" + id + "&session_id=" +
                        userInfo.getSessionId(),
                userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url :
                        userInfo.getServerUrl(), formBody, true,
                NetworkRequest.ApiTarget.APP1);

    }

    /**
     * Deletes the verification document with the given id through a query-string request with an
     * empty form body.
     */
    @Keep
    public static void deleteDocuments(Context context, UserInfo userInfo,
                                       String id, ApiRequestListener listener) {
        FormBody formBody = new FormBody.Builder()
                .build();
        new NetworkRequest((Activity) context, new ApiCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
                listener.result(true, result);
            }

            @Override
            public void onFailure() {
                listener.result(false, null);
            }

            @Override
            public void onFinish() {
            }
        }).execute("verification_documents/delete_document?id=" + id,
                userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url :
                        userInfo.getServerUrl(), formBody, true,
                NetworkRequest.ApiTarget.APP1);

    }

    /**
     * Fetches the staff list for document verification, using the user's own id and session.
     */
    @Keep
    public static void getStaffList(Context context, UserInfo userInfo,
                                    ApiRequestListener listener) {
        FormBody formBody = new FormBody.Builder()
                .build();
        new NetworkRequest((Activity) context, new ApiCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
                listener.result(true, result);
            }

            @Override
            public void onFailure() {
                listener.result(false, null);
            }

            @Override
            public void onFinish() {
            }
        }).execute("verification_documents/staff_list?user_id=" + userInfo.getUserId() + "&session_id=" +
                        userInfo.getSessionId(),
                userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url :
                        userInfo.getServerUrl(), formBody, true,
                NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Runs a request whose whole path is the enquiryId argument and whose base is the literal
     * "DirectUrl", routed to ApiTarget.TINYURL instead of APP1. The started request is returned to
     * the caller, which is how callers keep hold of it.
     */
    @Keep
    public static NetworkRequest getDlpmApi(Context context, String enquiryId,
                                            ApiRequestListener listener) {
        FormBody formBody = new FormBody.Builder()
                .build();
        NetworkRequest networkRequest = new NetworkRequest((Activity) context, new ApiCallback() {

            @Override
            public void onSuccess(@NonNull Object result) {
                listener.result(true, result);
            }

            @Override
            public void onFailure() {
                listener.result(false, null);
            }

            @Override
            public void onFinish() {
            }
        });
        networkRequest.execute(enquiryId, "DirectUrl", formBody,
                true, NetworkRequest.ApiTarget.TINYURL);
        return networkRequest;
    }

    /**
     * Fetches attendance flags. For role 5 the current student's class section, student id and
     * student-session id are appended to the user-level parameters.
     */
    public static void getAttendanceFlag(BaseActivity activity, ApiRequestListener listener) {
        UserInfo userInfo = activity.userInfo;

        String requestUrl = "session_id=" + userInfo.getSessionId() +
                "&user_id=" + userInfo.getUserId() + "&role_id=" + userInfo.getRoleId();

        if (userInfo.getRoleId() == 5) {
            StudentAttendance mCurrentStudent = StudentCache.getInstance(userInfo).getCurrentStudent();
            requestUrl += "&class_section_id=" + mCurrentStudent.getClassSectionId() +
                    "&student_id=" + mCurrentStudent.getStudentId() + "&student_session_id=" + mCurrentStudent.getStudentSessionId();
        }
        FormBody formBody = new FormBody.Builder()
                .build();
        new NetworkRequest(activity, new ApiCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
                listener.result(true, result);
            }

            @Override
            public void onFailure() {
                listener.result(false, null);
            }

            @Override
            public void onFinish() {
            }
        }).execute("attendances/getAttendanceFlags?" + requestUrl,
                userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url :
                        userInfo.getServerUrl(), formBody, true,
                NetworkRequest.ApiTarget.APP1);

    }


    /**
     * Asks the server for a homework status web page and hands its URL to the listener.
     */
    @Keep
    public static void getVCHomeworkUrl(@NonNull Context context,
                                        @NonNull ApiRequestListener listener) {
        FormBody formBody = new FormBody.Builder()
                .build();
        NetworkRequest networkRequest = new NetworkRequest((Activity) context, new ApiCallback() {
            public void onSuccess(@NonNull Object result) {
                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    boolean success = jsonObject.getBoolean("success");
                    // A false flag yields "" without reading result. Any parse problem also yields
                    // false with "", and only a transport failure yields null.
                    listener.result(success, success ? jsonObject.getJSONObject("result").getString("url") : "");
                } catch (Exception e) {
                    listener.result(false, "");
                }
            }

            @Override
            public void onFailure() {
                listener.result(false, null);
            }

            @Override
            public void onFinish() {
            }
        });
        UserInfo userInfo = UserInfo.getInstance(context);
        int session_id;
        String params;
        // For role 5 the session id comes from the current student rather than the user, and the
        // student's ids are appended; other roles send only user-level ids.
        if (userInfo.getRoleId() == 5) {
            StudentAttendance currentStudent = StudentCache.getInstance(userInfo).getCurrentStudent();
            session_id = currentStudent.getSessionId();
            params = "&student_session_id=" + currentStudent.getStudentSessionId() + "&student_id=" +
                    currentStudent.getStudentId() + "&class_section_id=" + currentStudent.getClassSectionId();
        } else {
            session_id = userInfo.getSessionId();
            params = "";
        }
        networkRequest.execute("WebView/HomeworkStatus?role_id=" +
                        userInfo.getRoleId() + "&user_id=" + userInfo.getUserId() +
                        "&session_id=" + session_id + params,
                userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url
                        : userInfo.getServerUrl(), formBody, true,
                NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Same flow as getVCHomeworkUrl but for the virtual-class attendance page: success data is
     * result.url, otherwise "" or null.
     */
    @Keep
    public static void getVCAttendanceUrl(@NonNull Context context,
                                          @NonNull ApiRequestListener listener) {
        FormBody formBody = new FormBody.Builder()
                .build();
        NetworkRequest networkRequest = new NetworkRequest((Activity) context, new ApiCallback() {
            public void onSuccess(@NonNull Object result) {
                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    boolean success = jsonObject.getBoolean("success");
                    listener.result(success, success ? jsonObject.getJSONObject("result").getString("url") : "");
                } catch (Exception e) {
                    listener.result(false, "");
                }
            }

            @Override
            public void onFailure() {
                listener.result(false, null);
            }

            @Override
            public void onFinish() {
            }
        });
        UserInfo userInfo = UserInfo.getInstance(context);
        int session_id;
        String params;
        if (userInfo.getRoleId() == 5) {
            StudentAttendance currentStudent = StudentCache.getInstance(userInfo).getCurrentStudent();
            session_id = currentStudent.getSessionId();
            params = "&student_session_id=" + currentStudent.getStudentSessionId() + "&student_id=" +
                    currentStudent.getStudentId() + "&class_section_id=" + currentStudent.getClassSectionId();
        } else {
            session_id = userInfo.getSessionId();
            params = "";
        }
        networkRequest.execute("WebView/vcAttendance?role_id=" +
                        userInfo.getRoleId() + "&user_id=" + userInfo.getUserId() +
                        "&session_id=" + session_id + params,
                userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url
                        : userInfo.getServerUrl(), formBody, true,
                NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Loads a class section's papers into the caller's list and reports only the outcome.
     */
    @Keep
    public static void getPaperList(Context context, ArrayList<Paper> papers,
                                    UserInfo userInfo, int classSectionId,
                                    ApiRequestListener listener) {
        FormBody formBody = new FormBody.Builder()
                .build();
        new NetworkRequest((Activity) context, new ApiCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    if (jsonObject.getBoolean("success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        // The list is cleared only once the response is successful, so a failed
                        // call leaves earlier contents in place.
                        papers.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            Paper paper = new Paper();
                            paper.setId(jsonObject1.getInt("id"));
                            paper.setName(jsonObject1.getString("name"));
                            papers.add(paper);
                        }
                        // A successful response with no papers counts as failure and shows a fixed
                        // "Papers record not found" toast.
                        if (papers.size() > 0) {
                            listener.result(true, "");
                        } else {
                            ToastUtils.showToast(context, "Papers record not found");
                            listener.result(false, "");
                        }
                    } else {
                        // On a false flag the listener is called first and the server message is
                        // toasted afterwards.
                        listener.result(false, "");
                        ToastUtils.showToast(context, jsonObject.getString("message"));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.result(false, "");
                    ToastUtils.showToast(context, R.string.internet_error);
                }
            }

            @Override
            public void onFailure() {
                listener.result(false, null);
            }

            @Override
            public void onFinish() {
            }
        }).execute("ClassSections/classSectionPapers.json?class_section_id="
                        + classSectionId + "&session_id=" + userInfo.getSessionId(),
                userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url
                        : userInfo.getServerUrl(), formBody, true,
                NetworkRequest.ApiTarget.APP1);

    }

    /**
     * Fetches the paper list for the user and returns the started request so the caller holds a
     * reference to it.
     */
    @Keep
    public static NetworkRequest filterPaperList(Context context, UserInfo userInfo,
                                                 ApiRequestListener listener) {
        FormBody formBody = new FormBody.Builder()
                .build();
        NetworkRequest networkRequest = new NetworkRequest((Activity) context, new ApiCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
                listener.result(true, result);
            }

            @Override
            public void onFailure() {
                listener.result(false, null);
            }

            @Override
            public void onFinish() {
            }
        });
        networkRequest.execute("paper/papersList?user_id="
                        + userInfo.getUserId() + "&role_id=" + userInfo.getRoleId(),
                userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url
                        : userInfo.getServerUrl(), formBody, true,
                NetworkRequest.ApiTarget.APP1);

        return networkRequest;
    }

    /**
     * Fetches class sections from a caller-supplied base URL, judging success by the response's
     * code field rather than a success flag.
     */
    @Keep
    public static void getClassSections(@NonNull Context context, @NonNull String baseUrl,
                                        int moduleType, ApiRequestListener listener) {
        FormBody formBody = new FormBody.Builder()
                .build();
        NetworkRequest networkRequest = new NetworkRequest((Activity) context, new ApiCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    // Only code 200 counts as success, and then the result array is passed as a
                    // String; any other code passes the raw response with false.
                    if (jsonObject.getInt("code") == 200)
                        listener.result(true, jsonObject.getJSONArray("result").toString());
                    else listener.result(false, result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.result(false, result);
                }
            }

            @Override
            public void onFailure() {
                listener.result(false, null);
            }

            @Override
            public void onFinish() {
            }
        });

        UserInfo userInfo = UserInfo.getInstance(context);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("user_id=" + userInfo.getUserId());
        stringBuilder.append("&role_id=" + userInfo.getRoleId());
        stringBuilder.append("&session_id=" + userInfo.getSessionId());
        // module_type is added only when moduleType is 1; every other value leaves it out.
        if (moduleType == 1)
            stringBuilder.append("&module_type=" + moduleType);

        networkRequest.execute("ClassSections.json?" + stringBuilder,
                baseUrl, formBody, true, NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Fetches chat users for a distribution type and target role, optionally limited to one class
     * section.
     */
    @Keep
    public static void getChatUsers(Context context, UserInfo userInfo,
                                    int isDestribution, int roleId, int classSectionId,
                                    ApiRequestListener listener) {
        // StringBuilder(int) treats the id as an initial capacity, not as content, so the builder
        // starts empty and the following append puts the id in exactly once.
        StringBuilder requestBody = new StringBuilder(
                userInfo.getUserId());
        requestBody.append(userInfo.getUserId());
        requestBody.append("&role_id=" + userInfo.getRoleId());
        requestBody.append("&session_id=" + userInfo.getSessionId());
        requestBody.append("&type=" + isDestribution);
        requestBody.append("&role_type=" + roleId);
        // class_section_id is added only for a positive id, so 0 fetches across sections.
        if (classSectionId > 0)
            requestBody.append("&class_section_id=" + classSectionId);

        FormBody formBody = new FormBody.Builder()
                .build();
        new NetworkRequest((Activity) context, new ApiCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
                listener.result(true, result);
            }

            @Override
            public void onFailure() {
                listener.result(false, null);

            }

            @Override
            public void onFinish() {

            }
        }).execute("feedback/feedbackUsers?user_id=" + requestBody,
                userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url :
                        userInfo.getServerUrl(),
                formBody, true, NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Fetches leaves awaiting approval, 15 at a time from lastSyncDate. isLeaveAction 2 adds
     * type=2, and any other value leaves type out.
     */
    @Keep
    public static void getLeavesForApproval(Context context, int isLeaveAction, UserInfo userInfo,
                                            String lastSyncDate, ApiRequestListener listener) {
        String params = "?limit=15&user_id=" + userInfo.getUserId() + "&role_id=" +
                userInfo.getRoleId() + "&last_sync_date=" + lastSyncDate + (isLeaveAction == 2 ?
                "&type=2" : "");
        FormBody formBody = new FormBody.Builder()
                .build();
        new NetworkRequest((Activity) context, new ApiCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
                listener.result(true, result);
            }

            @Override
            public void onFailure() {
                listener.result(false, null);

            }

            @Override
            public void onFinish() {

            }
        }).execute("v1/leaves" + params + "&session_id=" + userInfo.getSessionId(),
                userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url :
                        userInfo.getServerUrl(), formBody, true,
                NetworkRequest.ApiTarget.APP1);

    }

    /**
     * Builds the filtered activity query for v1/activity/activityV2 and returns the started
     * request.
     */
    @Keep
    public static NetworkRequest getActivityV2(Context context, UserInfo userInfo,
                                               int isHomework, String lastSyncDate,
                                               String dates, Specification mSpecification,
                                               String themeId, String weekId, String dayId,
                                               String paperId, ApiRequestListener listener) {
        // activity_type is left out when isHomework is 0, and the limit is 100 for isHomework 11
        // and 15 otherwise. For example isHomework 3 gives
        // session_id=4&activity_type=3&last_sync_date=…&limit=15&user_id=9&role_id=2.
        String params = "session_id=" + userInfo.getSessionId() + (isHomework == 0 ? "" : "&activity_type=" + isHomework) + "&last_sync_date=" + lastSyncDate + "&limit=" +
                (isHomework == 11 ? 100 : 15) + "&user_id=" + userInfo.getUserId() + "&role_id=" + userInfo.getRoleId();
        // Role 5 takes class_section_id from the current student and also adds student_id. Other
        // roles take it from mSpecification.getTermYear() when a Specification is given, and omit
        // it otherwise.
        if (userInfo.getRoleId() == 5) {
            StudentAttendance currentStudent = StudentCache.getInstance(userInfo).getCurrentStudent();
            params += "&class_section_id=" + currentStudent.getClassSectionId() + "&student_id=" + currentStudent.getStudentId();
        } else if (mSpecification != null)
            params += "&class_section_id=" + mSpecification.getTermYear();

        // Each optional filter (date range, theme, week, day, paper) is appended only when
        // non-empty, and the values are not encoded.
        if (!TextUtils.isEmpty(dates))
            params += "&date_range=" + dates;

        if (!TextUtils.isEmpty(themeId))
            params += "&theme_id=" + themeId;

        if (!TextUtils.isEmpty(weekId))
            params += "&week_id=" + weekId;

        if (!TextUtils.isEmpty(dayId))
            params += "&day_id=" + dayId;

        if (!TextUtils.isEmpty(paperId))
            params += "&paper_id=" + paperId;

        FormBody formBody = new FormBody.Builder()
                .build();
        NetworkRequest networkRequest = new NetworkRequest((Activity) context, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                listener.result(true, result);
            }

            @Override
            public void onFailure() {
                listener.result(false, null);

            }

            @Override
            public void onFinish() {

            }
        });

        String BASE_URL = userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url :
                userInfo.getServerUrl();
        networkRequest.execute("v1/activity/activityV2?" + params, BASE_URL, formBody, true,
                NetworkRequest.ApiTarget.APP1);
        return networkRequest;
    }

    /**
     * Builds the older activity query and picks the endpoint from isHomework and role, returning
     * the started request.
     */
    @Keep
    public static NetworkRequest getActivity(Context context, UserInfo userInfo,
                                             int isHomework, String lastSyncDate,
                                             String dates,
                                             ApiRequestListener listener) {
        // params starts with '?' because it is appended directly to an endpoint name chosen later.
        String params = "?session_id=" + userInfo.getSessionId() + (isHomework == 0 ? "" : "&activity_type=" + isHomework) + "&last_sync_date=" + lastSyncDate + "&limit=15&user_id=" + userInfo.getUserId() + "&role_id=" + userInfo.getRoleId();
        // Unlike getActivityV2, non-role-5 users get no class_section_id here.
        if (userInfo.getRoleId() == 5) {
            StudentAttendance currentStudent = StudentCache.getInstance(userInfo).getCurrentStudent();
            params += "&class_section_id=" + currentStudent.getClassSectionId() + "&student_id=" + currentStudent.getStudentId();
        }
        if (!TextUtils.isEmpty(dates))
            params += "&date_range=" + dates;


        FormBody formBody = new FormBody.Builder()
                .build();
        NetworkRequest networkRequest = new NetworkRequest((Activity) context, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                listener.result(true, result);
            }

            @Override
            public void onFailure() {
                listener.result(false, null);

            }

            @Override
            public void onFinish() {

            }
        });

        String BASE_URL = userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url :
                userInfo.getServerUrl();

        // events use their own endpoint for every role
        networkRequest.execute((isHomework == 6 ? "v1/activity/events" :
                        userInfo.getRoleId() == 100 ? "v1/activity/ceo_activity" :
                                "v1/activity.json") + params, BASE_URL, formBody, true
                , NetworkRequest.ApiTarget.APP1);

        return networkRequest;
    }

    /**
     * Fetches expense requests awaiting approval, 15 at a time from lastSyncDate.
     */
    @Keep
    public static void getExpenseForApproval(Context context, UserInfo userInfo,
                                             String lastSyncDate, ApiRequestListener listener) {
        String params = "?limit=15&user_id=" + userInfo.getUserId() + "&role_id=" +
                userInfo.getRoleId() + "&last_sync_date=" + lastSyncDate;
        FormBody formBody = new FormBody.Builder()
                .build();
        new NetworkRequest((Activity) context, new ApiCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
                listener.result(true, result);
            }

            @Override
            public void onFailure() {
                listener.result(false, null);

            }

            @Override
            public void onFinish() {

            }
        }).execute("v1/expense_request" + params + "&session_id=" + userInfo.getSessionId(),
                userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url :
                        userInfo.getServerUrl(), formBody, true,
                NetworkRequest.ApiTarget.APP1);

    }

    /**
     * Fetches event requests awaiting approval, with the same paging parameters as
     * getExpenseForApproval.
     */
    @Keep
    public static void getEventRequestsForApproval(Context context, UserInfo userInfo,
                                                   String lastSyncDate, ApiRequestListener listener) {
        String params = "?limit=15&user_id=" + userInfo.getUserId() + "&role_id=" +
                userInfo.getRoleId() + "&last_sync_date=" + lastSyncDate;
        FormBody formBody = new FormBody.Builder()
                .build();
        new NetworkRequest((Activity) context, new ApiCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
                listener.result(true, result);
            }

            @Override
            public void onFailure() {
                listener.result(false, null);

            }

            @Override
            public void onFinish() {

            }
        }).execute("v1/event_request.json" + params + "&session_id=" + userInfo.getSessionId(),
                userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url :
                        userInfo.getServerUrl(), formBody, true
                , NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Fetches the eView listing, sending the current student's id as user_id for role 5 and the
     * user's id otherwise.
     */
    @Keep
    public static void getChannels(@NonNull Context context, @NonNull ApiRequestListener listener) {
        FormBody formBody = new FormBody.Builder()
                .build();
        NetworkRequest networkRequest = new NetworkRequest((Activity) context, new ApiCallback() {
            public void onSuccess(@NonNull Object result) {
                listener.result(true, result);
            }

            public void onFailure() {
                listener.result(false, null);
            }

            public void onFinish() {
            }
        });
        UserInfo userInfo = UserInfo.getInstance(context);
        String student_id = userInfo.getUserId() + "";

        if (userInfo.getRoleId() == 5)
            student_id = StudentCache.getInstance(userInfo).getCurrentStudent().getStudentId() + "";

        networkRequest.execute("eView?user_id=" + student_id + "&session_id=" +
                        userInfo.getSessionId(),
                userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url :
                        userInfo.getServerUrl(),
                formBody, true, NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Posts a request for a student's exam skills, optionally for the template selected in the
     * presenter.
     */
    @Keep
    public static void getExamSkills(Context context, ClassStudent classSection, UserInfo userInfo,
                                     StudentMarkPresenter presenter,
                                     ApiRequestListener listener) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("session_id", userInfo.getSessionId() + "");
        // The ClassStudent's getAbsentDays value is sent as class_section_id and getLateDays as
        // student_session_id, so callers must fill those fields with the ids.
        formBuilder.add("class_section_id", classSection.getAbsentDays() + "");
        formBuilder.add("student_session_id", "" + classSection.getLateDays());
        formBuilder.add("user_id", userInfo.getUserId() + "");
        formBuilder.add("role_id", userInfo.getRoleId() + "");
        // An index of -1 means no template is chosen and template_id is left out. Otherwise the
        // key of that entry in presenter.mTemplates is sent, so the index must be within that
        // list.
        if (presenter.mSelectedTemplateIndex != -1) {
            formBuilder.add("template_id", presenter.mTemplates.get(presenter.mSelectedTemplateIndex).key);
        }
        NetworkRequest.addCommonFields(ESchoolApp.getAppContext(), formBuilder, userInfo);
        FormBody formBody = formBuilder.build();

        new NetworkRequest((Activity) context, new ApiCallback() {
            public void onSuccess(@NonNull Object result) {
                listener.result(true, result);
            }

            public void onFailure() {
                listener.result(false, null);
            }

            public void onFinish() {
            }
        }).execute("examMarks/getStudentSkills",
                userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url : userInfo.getServerUrl(),
                formBody, false, NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Fetches the paid and unpaid fee report for a class section and months string from a
     * caller-supplied base URL.
     */
    @Keep
    public static void getUsersFeeList(@NonNull Context context, @NonNull String baseUrl,
                                       @NonNull int sessionId, int classSectionId, String months,
                                       @NonNull ApiRequestListener listener) {
        FormBody formBody = new FormBody.Builder()
                .build();
        new NetworkRequest((Activity) context, new ApiCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
                listener.result(true, result);
            }

            @Override
            public void onFailure() {
                listener.result(false, null);

            }

            @Override
            public void onFinish() {

            }
        }).execute("feeCollections/feePaidUnpaidReport?session_id=" + sessionId + "&class_section_id=" + classSectionId + "&months=" + months, baseUrl, formBody, true,
                NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Fetches fee heads for a student session, session and month from a caller-supplied base URL.
     */
    @Keep
    public static void getHeadFeeList(@NonNull Context context, @NonNull String baseUrl,
                                      @NonNull int studentSessionId, int currentSessionId, String month,
                                      @NonNull ApiRequestListener listener) {
        FormBody formBody = new FormBody.Builder()
                .build();
        new NetworkRequest((Activity) context, new ApiCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
                listener.result(true, result);
            }

            @Override
            public void onFailure() {
                listener.result(false, null);

            }

            @Override
            public void onFinish() {

            }
        }).execute("userFeePayment/getFeeHeads?student_session_id=" + studentSessionId + "&session_id=" + currentSessionId + "&month=" + month, baseUrl, formBody,
                true,
                NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Fetches virtual-class credentials and stores them in BaseActivity's static fields for later
     * use.
     */
    @Keep
    public static void getVirtualClassConfig(@NonNull Context context,
                                             Almanac mAlmanac, ApiRequestListener listener) {
        UserInfo userInfo = UserInfo.getInstance(context);
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("user_id", userInfo.getUserId() + "");
        formBody.add("role_id", userInfo.getRoleId() + "");
        // The Almanac's schoolId is sent as activity_id and its createdBy as meeting_id.
        formBody.add("activity_id", mAlmanac.schoolId + "");
        formBody.add("meeting_id", mAlmanac.createdBy + "");

        String session_id = "";
        // Role 5 also sends the student's class section and uses the student's session id, while
        // other roles use the user's session.
        if (userInfo.getRoleId() == 5) {
            StudentAttendance currentStudent = StudentCache.getInstance(userInfo).getCurrentStudent();
            formBody.add("class_section_id", currentStudent.getClassSectionId() + "");
            session_id = currentStudent.getSessionId() + "";
        } else
            session_id = userInfo.getSessionId() + "";

        formBody.add("session_id", session_id);
        NetworkRequest.addCommonFields(ESchoolApp.getAppContext(), formBody, userInfo);
        FormBody formBody1 = formBody.build();
        NetworkRequest networkRequest = new NetworkRequest((Activity) context, new ApiCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
                try {
                    // The three values overwrite BaseActivity.zoom_app_secret, zoom_app_key and
                    // jwtToken, which every later reader shares. A parse failure partway can leave
                    // some updated and others not.
                    JSONObject jsonObject1 = (new JSONObject((String) result)).getJSONObject("result");
                    BaseActivity.zoom_app_secret = jsonObject1.getString("sdk_secret");
                    BaseActivity.zoom_app_key = jsonObject1.getString("sdk_key");
                    BaseActivity.jwtToken = jsonObject1.getString("token");
                    // Success means the stored token is non-empty; data is always "" because the
                    // values live in the statics.
                    listener.result(TextUtils.isEmpty(BaseActivity.jwtToken) ? false : true, "");
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.result(false, "");
                }

            }

            @Override
            public void onFailure() {
                listener.result(false, "");
            }

            @Override
            public void onFinish() {

            }
        });
        networkRequest
                .execute("v1/activity/getVirtualClassConfig",
                        userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url : userInfo.getServerUrl(),
                        formBody1, false, NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Uploads a local file to S3 under the server folder and reports its public URL once the
     * transfer completes.
     */
    @Keep
    public static void uploadToS3(Context context, File file,
                                  boolean isVisitor, ApiRequestListener listener) {
        TransferUtility transferUtility =
                S3Storage.getTransferUtility(context);
        UserInfo userInfo = UserInfo.getInstance(context);
        String BASE_URL = userInfo.getRoleId() == 100 ?
                SchoolCache.getInstance(userInfo).getCurrentSchool().url : userInfo.getServerUrl();
        // Key layout: base URL, then /Visitors/ or /Users/, then Images/ and the file name. Base
        // "abc" with a visitor file x.jpg gives abc/Visitors/Images/x.jpg.
        String folderName = BASE_URL + (isVisitor ? "/Visitors/" : "/Users/");
        TransferObserver transferObserver =
                transferUtility.upload(S3Storage.bucketName,
                        folderName + "Images/" + file.getName(), file);
        // The resource URL is derived from bucket and key before the upload finishes, and it is
        // handed out only on COMPLETED.
        final String imageUrl = S3Storage.getS3Client(context).getResourceUrl(S3Storage.bucketName,
                folderName + "Images/" + file.getName());
        transferObserver.setTransferListener(new TransferListener() {
            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            }

            @Override
            public void onError(int id, Exception ex) {
                if (listener == null)
                    return;
                listener.result(false, "");
            }

            @Override
            public void onStateChanged(int id, TransferState state) {
                Logger.log(id + "TransferState, " + state);
                // Network waits and pauses trigger transferUtility.resume(id) so the transfer
                // continues. Other states go on to report, and a null listener stops there.
                if ((TransferState.WAITING_FOR_NETWORK != state &&
                        TransferState.PAUSED != state
                        && TransferState.PENDING_NETWORK_DISCONNECT != state)) {
                    if (listener == null)
                        return;
                    boolean isSuccess = false;
                    String url = "";
                    if (TransferState.COMPLETED == state) {
                        isSuccess = true;
                        url = imageUrl;
                    } else if (TransferState.FAILED == state
                            || TransferState.CANCELED == state) {
                        isSuccess = false;
                    } else {
                        // States other than COMPLETED, FAILED and CANCELED, such as in-progress
                        // ones, report nothing.
                        return;
                    }
                    listener.result(isSuccess, url);
                } else {
                    transferUtility.resume(id);
                }
            }
        });
    }

    /**
     * Fetches the fee web page URL with is_mobile=1. Data is result.url on success, "" on a false
     * flag or parse error, and null on transport failure.
     */
    @Keep
    public static void getLMFeeUrl(@NonNull Context context,
                                   @NonNull ApiRequestListener listener) {
        FormBody formBody = new FormBody.Builder()
                .build();
        NetworkRequest networkRequest = new NetworkRequest((Activity) context, new ApiCallback() {
            public void onSuccess(@NonNull Object result) {
                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    boolean success = jsonObject.getBoolean("success");
                    listener.result(success, success ? jsonObject.getJSONObject("result").getString("url") : "");
                } catch (Exception e) {
                    listener.result(false, "");
                }
            }

            @Override
            public void onFailure() {
                listener.result(false, null);
            }

            @Override
            public void onFinish() {
            }
        });
        UserInfo userInfo = UserInfo.getInstance(context);
        int session_id;
        String params;
        // Role 5 sends the student's session and ids, as in the other web-view URL methods.
        if (userInfo.getRoleId() == 5) {
            StudentAttendance currentStudent = StudentCache.getInstance(userInfo).getCurrentStudent();
            session_id = currentStudent.getSessionId();
            params = "&student_session_id=" + currentStudent.getStudentSessionId() + "&student_id=" +
                    currentStudent.getStudentId() + "&class_section_id=" + currentStudent.getClassSectionId();
        } else {
            session_id = userInfo.getSessionId();
            params = "";
        }
        networkRequest.execute("webView/lmStudentFee?is_mobile=1&role_id=" +
                        userInfo.getRoleId() + "&user_id=" + userInfo.getUserId() +
                        "&session_id=" + session_id + params,
                userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url
                        : userInfo.getServerUrl(), formBody, true,
                NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Posts a notification as an activity to v1/activity/add, then activates it through
     * activateHomework. The listener fires once at the end of the chain, or on the first failure.
     */
    public static void sendNotification(@NonNull Almanac almanac,
                                        @NonNull UserInfo userInfo,
                                        String BASE_URL, @NonNull ApiRequestListener listener) {
        try {
            FormBody.Builder formBody = new FormBody.Builder();
            formBody.add("sender_id", "" + userInfo.getUserId());
            // Almanac fields map as reference to description, description to local_created and
            // session number to type.
            formBody.add("description", "" + almanac.getReference());
            formBody.add("session_id", "" + userInfo.getSessionId());
            formBody.add("local_created", almanac.getDescription());
            formBody.add("type", "" + almanac.getSessionNumber());
            NetworkRequest.addCommonFields(ESchoolApp.getAppContext(), formBody, userInfo);
            FormBody formBody1 = formBody.build();

            // This NetworkRequest constructor takes no Activity, so the call needs no screen
            // context.
            new NetworkRequest(new ApiCallback() {
                @Override
                public void onSuccess(@NonNull Object result) {
                    try {
                        JSONObject jsonObject = (new JSONObject((String) result));
                        if (jsonObject.getBoolean("success")) {
                            // Success is reported only after the second request confirms; the new
                            // activity id from result is what is sent on.
                            activateHomework(BASE_URL, jsonObject.getInt("result"), listener);
                        } else listener.result(false, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.result(false, null);
                    }
                }

                @Override
                public void onFailure() {
                    listener.result(false, null);
                }

                @Override
                public void onFinish() {

                }
            }, true).execute("v1/activity/add", BASE_URL, formBody1, false,
                    NetworkRequest.ApiTarget.APP1);
        } catch (Exception e) {
            e.printStackTrace();
            listener.result(false, null);
        }
    }

    /**
     * Posts an edited activity with its media list to v1/activity/postActivity.json. Many Almanac
     * fields are reused for form keys as mapped below.
     */
    public static void editAlmanac(@NonNull Almanac almanac,
                                   @NonNull UserInfo userInfo, @NonNull ApiRequestListener listener) {
        try {
            String BASE_URL = userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url :
                    userInfo.getServerUrl();
            FormBody.Builder formBody = new FormBody.Builder();
            formBody.add("user_id", "" + userInfo.getUserId());
            formBody.add("sender_id", "" + almanac.minScore);
            formBody.add("role_id", userInfo.getRoleId() + "");
            formBody.add("class_section_id", almanac.getPriority() + "");
            // The Almanac's weight is sent as session_id, remarks as title, updatedBy as
            // meeting_password, detailLine4 as youtube_url and getSchoolId as id.
            formBody.add("session_id", almanac.weight + "");
            formBody.add("description", almanac.getReference() + "");
            formBody.add("title", almanac.remarks + "");
            formBody.add("meeting_id", almanac.createdBy + "");
            formBody.add("meeting_password", almanac.updatedBy + "");
            formBody.add("youtube_url", almanac.detailLine4 + "");
            formBody.add("id", almanac.getSchoolId() + "");
            // local_created is the current time, formatted with Locale.ENGLISH so digits stay
            // ASCII on any device locale.
            formBody.add("local_created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                    Locale.ENGLISH).format(System.currentTimeMillis()));
            formBody.add("type", almanac.getSessionNumber() + "");
            // paper_id is sent only when rank is non-zero.
            if (almanac.rank != 0)
                formBody.add("paper_id", "" + almanac.rank);

            for (int i = 0; i < almanac.getMediaList().size(); i++) {
                LogMedia logMedia = almanac.getMediaList().get(i);
                formBody.add("files[" + i + "][media_type]", logMedia.getDescription());
                // A null file name, or the literal text "null", falls back to the last path
                // segment of the thumbnail path: "/a/b/pic.jpg" gives "pic.jpg".
                if (logMedia.getFileName() == null || logMedia.getFileName().equalsIgnoreCase("null"))
                    formBody.add("files[" + i + "][media_name]",
                            logMedia.getThumbnailPath().substring(logMedia.getThumbnailPath().lastIndexOf('/') + 1));
                else
                    formBody.add("files[" + i + "][media_name]", logMedia.getFileName());

                formBody.add("files[" + i + "][thumb_name]", TextUtils.isEmpty(logMedia.getUrl()) ?
                        "" : logMedia.getUrl());
                formBody.add("files[" + i + "][file_name]", logMedia.getThumbnailPath());
                // Dots are stripped from the caption to form ext, so ".jpg" is sent as "jpg". A
                // null caption throws here and lands in the outer catch.
                formBody.add("files[" + i + "][ext]", logMedia.getCaption().replace(".", ""));
                formBody.add("files[" + i + "][m_type]", logMedia.getSequence() + "");
                formBody.add("files[" + i + "][is_download]", logMedia.scale + "");
            }
            NetworkRequest.addCommonFields(ESchoolApp.getAppContext(), formBody, userInfo);
            FormBody formBody1 = formBody.build();
            new NetworkRequest(new ApiCallback() {
                @Override
                public void onSuccess(@NonNull Object result) {
                    try {
                        JSONObject jsonObject = (new JSONObject((String) result));
                        // Only the success flag is passed on; data is null either way.
                        listener.result(jsonObject.getBoolean("success"), null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.result(false, null);
                    }
                }

                @Override
                public void onFailure() {
                    listener.result(false, null);
                }

                @Override
                public void onFinish() {
                }
            }, true).execute("v1/activity/postActivity.json", BASE_URL,
                    formBody1, false, NetworkRequest.ApiTarget.APP1);
        } catch (Exception e) {
            e.printStackTrace();
            listener.result(false, null);
        }
    }

    /**
     * Posts a notice or newsletter with optional recipients and media to news/addV2, returning the
     * new id on success.
     */
    public static void postNewsLetter(@NonNull Almanac almanac,
                                      @NonNull UserInfo userInfo, @NonNull ApiRequestListener listener) {
        try {
            FormBody.Builder formBody = new FormBody.Builder();
            formBody.add("sender_id", "" + userInfo.getUserId());
            formBody.add("session_id", userInfo.getSessionId() + "");
            formBody.add("class_section_id", almanac.getPriority() + "");
            // Almanac flags is sent as notice_for, remarks as notice_subject and reference as
            // notice.
            formBody.add("notice_for", "" + almanac.flags);
            formBody.add("notice_subject", "" + almanac.remarks);
            formBody.add("notice", "" + almanac.getReference());
            formBody.add("activity_type", "" + almanac.sessionNumber);
            formBody.add("local_created", almanac.getDescription());
            // Recipients are only considered for session number 1. An empty location or "[0]"
            // means send_to 1, and anything else means send_to 2 with the listed ids.
            if (almanac.sessionNumber == 1) {
                if (TextUtils.isEmpty(almanac.location) || almanac.location.equalsIgnoreCase("[0]")) {
                    formBody.add("send_to", "1");
                } else {
                    try {
                        formBody.add("send_to", "2");
                        // location must be a JSON array of ints: "[12,34]" adds
                        // sent_to_user_ids[0]=12 and sent_to_user_ids[1]=34. A parse error is
                        // swallowed, leaving send_to 2 with whatever ids were added before it.
                        JSONArray jsonArray = new JSONArray(almanac.location);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            formBody.add("sent_to_user_ids[" + i + "]",
                                    jsonArray.getInt(i) + "");
                        }
                    } catch (Exception e) {
                    }
                }
            }

            for (int i = 0; i < almanac.getMediaList().size(); i++) {
                LogMedia logMedia = almanac.getMediaList().get(i);
                formBody.add("files[" + i + "][media_type]", logMedia.getDescription());
                // Unlike editAlmanac, media_name is taken as given, with no fallback to the
                // thumbnail path.
                formBody.add("files[" + i + "][media_name]", logMedia.getFileName());
                formBody.add("files[" + i + "][thumb_name]", TextUtils.isEmpty(logMedia.getUrl()) ?
                        "" : logMedia.getUrl());
                formBody.add("files[" + i + "][file_name]", logMedia.getThumbnailPath());
                formBody.add("files[" + i + "][ext]", logMedia.getCaption().replace(".", ""));
                formBody.add("files[" + i + "][m_type]", logMedia.getSequence() + "");
            }
            NetworkRequest.addCommonFields(ESchoolApp.getAppContext(), formBody, userInfo);
            FormBody formBody1 = formBody.build();
            new NetworkRequest(new ApiCallback() {
                @Override
                public void onSuccess(@NonNull Object result) {
                    try {
                        JSONObject response = new JSONObject((String) result);
                        if (response.getBoolean("success")) {
                            JSONObject jsonObject = response.getJSONObject("result");
                            // Data on success is the int id inside result, not the raw response.
                            listener.result(true, jsonObject.getInt("id"));
                        } else {
                            listener.result(false, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.result(false, null);
                    }
                }

                @Override
                public void onFailure() {
                    listener.result(false, null);
                }

                @Override
                public void onFinish() {
                }
            }, true).execute("news/addV2",
                    userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url :
                            userInfo.getServerUrl(), formBody1, false
                    , NetworkRequest.ApiTarget.APP1);
        } catch (Exception e) {
            e.printStackTrace();
            listener.result(false, null);
        }
    }

    /**
     * Posts homework with its media to v1/activity/add, then activates it through
     * activateHomework, as sendNotification does.
     */
    public static void postHomework(@NonNull Almanac almanac,
                                    @NonNull UserInfo userInfo, @NonNull ApiRequestListener listener) {
        try {
            String BASE_URL = userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url :
                    userInfo.getServerUrl();

            FormBody.Builder formBody = new FormBody.Builder();
            formBody.add("sender_id", "" + userInfo.getUserId());
            formBody.add("class_section_id", almanac.getPriority() + "");
            formBody.add("session_id", userInfo.getSessionId() + "");
            formBody.add("description", almanac.getReference() + "");
            formBody.add("local_created", almanac.getDescription());
            formBody.add("type", almanac.getSessionNumber() + "");
            // paper_id is added only when rank is non-zero.
            if (almanac.rank != 0)
                formBody.add("paper_id", "" + almanac.rank);

            formBody.add("type", almanac.getSessionNumber() + "");
            for (int i = 0; i < almanac.getMediaList().size(); i++) {
                LogMedia logMedia = almanac.getMediaList().get(i);
                formBody.add("files[" + i + "][media_type]", logMedia.getDescription());
                // Same media_name fallback as editAlmanac: a null or "null" file name is replaced
                // by the thumbnail path's last segment.
                if (logMedia.getFileName() == null || logMedia.getFileName().equalsIgnoreCase("null"))
                    formBody.add("files[" + i + "][media_name]",
                            logMedia.getThumbnailPath().substring(logMedia.getThumbnailPath().lastIndexOf('/') + 1));
                else
                    formBody.add("files[" + i + "][media_name]", logMedia.getFileName());

                formBody.add("files[" + i + "][thumb_name]", TextUtils.isEmpty(logMedia.getUrl()) ?
                        "" : logMedia.getUrl());
                formBody.add("files[" + i + "][file_name]", logMedia.getThumbnailPath());
                formBody.add("files[" + i + "][ext]", logMedia.getCaption().replace(".", ""));
                formBody.add("files[" + i + "][m_type]", logMedia.getSequence() + "");
            }

            NetworkRequest.addCommonFields(ESchoolApp.getAppContext(), formBody, userInfo);

            FormBody formBody1 = formBody.build();

            new NetworkRequest(new ApiCallback() {
                @Override
                public void onSuccess(@NonNull Object result) {
                    try {
                        JSONObject jsonObject = (new JSONObject((String) result));
                        if (jsonObject.getBoolean("success")) {
                            activateHomework(BASE_URL, jsonObject.getInt("result"), listener);
                        } else listener.result(false, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.result(false, null);
                    }
                }

                @Override
                public void onFailure() {
                    listener.result(false, null);
                }

                @Override
                public void onFinish() {
                }
            }, true).execute("v1/activity/add", BASE_URL,
                    formBody1, false
                    , NetworkRequest.ApiTarget.APP1);
        } catch (Exception e) {
            e.printStackTrace();
            listener.result(false, null);
        }
    }

    /**
     * Package-level entry that only delegates to activateHomeworkPost; it is the second step of
     * every add-then-activate chain here.
     */
    static void activateHomework(String BASE_URL, int activityId, ApiRequestListener listener) {
        activateHomeworkPost(BASE_URL, activityId, listener);
    }

    /**
     * Confirms an added activity at v1/activity/activity_callback_url. Common fields come from the
     * application-wide UserInfo because no user is passed in.
     */
    private static void activateHomeworkPost(String BASE_URL, int activityId, ApiRequestListener listener) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("activity_id", "" + activityId);
        NetworkRequest.addCommonFields(ESchoolApp.getAppContext(), formBuilder,
                UserInfo.getInstance(ESchoolApp.getAppContext()));
        FormBody formBody = formBuilder.build();
        new NetworkRequest(new ApiCallback() {
            @Override
            public void onFailure() {
                listener.result(false, null);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(@NonNull Object result) {
                try {
                    if (new JSONObject((String) result).getBoolean("success")) {
                        // On success the listener receives the activity id itself, letting callers
                        // of the chain learn which activity was created.
                        listener.result(true, activityId);
                    } else {
                        listener.result(false, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.result(false, null);
                }
            }
        }, true).execute("v1/activity/activity_callback_url", BASE_URL, formBody, false,
                NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Appends SMS template strings to the caller's list and reports the outcome with "" or null.
     */
    @Keep
    public static void getSmsTemplates(Context context,
                                       ArrayList<String> arrayList,
                                       UserInfo userInfo, ApiRequestListener listener) {
        FormBody formBody = new FormBody.Builder()
                .build();
        new NetworkRequest((Activity) context, new ApiCallback() {

            @Override
            public void onSuccess(@NonNull Object result) {
                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    if (jsonObject.getBoolean("success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        // The list is not cleared first, so calling twice without clearing it
                        // doubles the entries.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            arrayList.add(jsonArray.getString(i));
                        }
                        listener.result(true, "");
                    } else {
                        listener.result(false, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.result(false, null);
                }
            }

            @Override
            public void onFailure() {
                listener.result(false, null);
            }

            @Override
            public void onFinish() {
            }
        }).execute("smsTemplate/getSmsTemplate?user_id=" + userInfo.getUserId() +
                        "&role_id=" + userInfo.getRoleId() + "&session_id=" + userInfo.getSessionId(),
                userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url :
                        userInfo.getServerUrl(), formBody, true, NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Requests a payment URL for the selected months, sending their summed amount and comma-joined
     * month names.
     */
    @Keep
    public static void getPaymentUrl(@NonNull Context context, @NonNull UserInfo userInfo,
                                     int sessionId, int classSectionId, Set<HashMap<String, String>> monthSet,
                                     String feeHead, @NonNull ApiRequestListener listener) {
        // The sessionId argument is sent as student_session_id and classSectionId as session_id.
        StringBuilder stringBuilder = new StringBuilder("student_session_id=" + sessionId + "&session_id=" +
                classSectionId);
        stringBuilder.append("&user_id=" + userInfo.getUserId());
        StringBuilder months = new StringBuilder();
        int total = 0;
        // Maps {month=4, effective_total=500} and {month=5, effective_total=700} give
        // total_amount=1200 and select_month=4,5, with the order following the Set's iteration
        // order.
        for (HashMap<String, String> map : monthSet) {
            // A missing or non-numeric effective_total makes Integer.parseInt throw
            // NumberFormatException out of this method before any request starts.
            total += Integer.parseInt(map.get("effective_total"));
            String m = months.length() == 0 ? map.get("month") : "," + map.get("month");
            months.append(m);
        }
        stringBuilder.append("&total_amount=" + total);
        stringBuilder.append("&select_month=" + months);
        if (!TextUtils.isEmpty(feeHead))
            stringBuilder.append("&fee_head=" + feeHead);
        FormBody formBody = new FormBody.Builder()
                .build();
        new NetworkRequest((Activity) context, new ApiCallback() {
            public void onSuccess(@NonNull Object result) {
                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    // On success data is the result string, which is the URL; otherwise it is the
                    // raw response.
                    if (jsonObject.getBoolean("success"))
                        listener.result(true, jsonObject.getString("result"));
                    else listener.result(false, result);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.result(false, result);
                }
            }

            public void onFailure() {
                listener.result(false, null);
            }

            public void onFinish() {
            }
        }).execute("UserFeePayment/getPaymentUrl?" + stringBuilder, userInfo.getServerUrl(),
                formBody, true, NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Fetches a student's fee payments from a caller-supplied base URL, passing the raw response
     * through.
     */
    @Keep
    public static void getFeeList(@NonNull Context context, @NonNull String baseUrl,
                                  @NonNull int sessionId, int currentSessionId, @NonNull ApiRequestListener listener) {
        FormBody formBody = new FormBody.Builder()
                .build();
        new NetworkRequest((Activity) context, new ApiCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
                listener.result(true, result);
            }

            @Override
            public void onFailure() {
                listener.result(false, null);

            }

            @Override
            public void onFinish() {

            }
        }).execute("user_fee_payment?student_session_id=" + sessionId + "&session_id=" +
                currentSessionId, baseUrl, formBody, true,
                NetworkRequest.ApiTarget.APP1);

    }

    /**
     * Fetches leave records. For role 5 the user_id value is the current student's student-session
     * id rather than a user id.
     */
    @Keep
    public static void getLeaves(Context context, UserInfo userInfo,
                                 ApiRequestListener listener) {
        int id = userInfo.getUserId();
        if (userInfo.getRoleId() == 5)
            id = StudentCache.getInstance(userInfo).getCurrentStudent().getStudentSessionId();
        StringBuilder requestUrl = new StringBuilder("user_id=" + id);

        FormBody formBody = new FormBody.Builder()
                .build();
        new NetworkRequest((Activity) context, new ApiCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
                listener.result(true, result);
            }

            @Override
            public void onFailure() {
                listener.result(false, null);
            }

            @Override
            public void onFinish() {
            }
        }).execute("attendances/leave_list.json?" + requestUrl + "&role_id=" +
                        userInfo.getRoleId() + "&session_id=" + userInfo.getSessionId(),
                userInfo.getServerUrl(), formBody, true,
                NetworkRequest.ApiTarget.APP1);

    }

    /**
     * Posts a new profile image URL to users/updateProfilePic, adding student_id for role 5. It
     * always targets the user's own server URL.
     */
    @Keep
    public static void updateProfilePic(Context context, UserInfo userInfo, String url,
                                        ApiRequestListener listener) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("user_id", "" + userInfo.getUserId());
        formBuilder.add("role_id", "" + userInfo.getRoleId());
        if (userInfo.getRoleId() == 5) {
            formBuilder.add("student_id", "" + StudentCache.getInstance(userInfo).getCurrentStudent().getStudentId());
        }
        formBuilder.add("image_url", url);
        NetworkRequest.addCommonFields(ESchoolApp.getAppContext(), formBuilder, userInfo);
        FormBody formBody = formBuilder.build();
        new NetworkRequest((Activity) context, new ApiCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
                listener.result(true, result);
            }

            @Override
            public void onFailure() {
                listener.result(false, null);

            }

            @Override
            public void onFinish() {

            }
        }).execute("users/updateProfilePic",
                userInfo.getServerUrl(),
                formBody, false, NetworkRequest.ApiTarget.APP1);
    }


    /**
     * Fetches the exam schedule for the given session and class section strings, which are
     * inserted unencoded.
     */
    @Keep
    public static void getExaminatinSchedule(Context context, UserInfo userInfo, String sessionId,
                                             String classSectionId, ApiRequestListener listener) {
        FormBody formBody = new FormBody.Builder()
                .build();
        NetworkRequest networkRequest = new NetworkRequest((Activity) context, new ApiCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
                listener.result(true, result);
            }

            @Override
            public void onFailure() {
                listener.result(false, null);
            }

            @Override
            public void onFinish() {
            }
        });

        String BASE_URL = userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url :
                userInfo.getServerUrl();

        networkRequest.execute("ExamSchedule/examScheduleListV2?role_id=" + userInfo.getRoleId() +
                        "&session_id=" + sessionId + "&class_section_id=" + classSectionId, BASE_URL,
                formBody, true, NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Posts each skill's grade as indexed skills_info entries for one student.
     */
    @Keep
    public static void updateExamSkills(Activity context, final ArrayList<ExamSkill> skills,
                                        ClassStudent classSection, ApiRequestListener listener) {
        UserInfo userInfo = UserInfo.getInstance(context);
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("role_id", "" + userInfo.getRoleId());
        formBuilder.add("user_id", "" + userInfo.getUserId());
        formBuilder.add("session_id", "" + userInfo.getSessionId());
        // As in getExamSkills, getAbsentDays supplies class_section_id and getLateDays supplies
        // student_session_id.
        formBuilder.add("class_section_id", "" + classSection.getAbsentDays());
        formBuilder.add("student_session_id", "" + classSection.getLateDays());

        for (int i = 0; i < skills.size(); i++) {
            ExamSkill skill = skills.get(i);
            formBuilder.add("skills_info[" + i + "][id]", "" + skill.skillId);
            // Each skill sends its skillId as the id and its subjectName field as obtained_grade.
            formBuilder.add("skills_info[" + i + "][obtained_grade]", "" + skill.subjectName);
        }

        NetworkRequest.addCommonFields(ESchoolApp.getAppContext(), formBuilder, userInfo);
        FormBody formBody = formBuilder.build();
        NetworkRequest networkRequest = new NetworkRequest(context, new ApiCallback() {
            public void onSuccess(@NonNull Object result) {
                listener.result(true, result);
            }

            public void onFailure() {
                listener.result(false, null);
            }

            public void onFinish() {
            }
        });

        networkRequest.execute("examMarks/addStudentSkills",
                userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url : userInfo.getServerUrl(),
                formBody, false, NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Fetches the syllabus, choosing syllabus.json for role 5 and syllabus/syllabus.json for other
     * roles. The subjectId argument is sent as class_section_id.
     */
    @Keep
    public static void getSyllabus(Context context, UserInfo userInfo, int subjectId,
                                   ApiRequestListener listener) {
        String params = "user_id=" + userInfo.getUserId() + "&role_id=" +
                userInfo.getRoleId() + "&class_section_id=" + subjectId + "&session_id="
                + userInfo.getSessionId();

        FormBody formBody = new FormBody.Builder()
                .build();

        new NetworkRequest((Activity) context, new ApiCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
                listener.result(true, result);
            }

            @Override
            public void onFailure() {
                listener.result(false, null);

            }

            @Override
            public void onFinish() {

            }
        }).execute((userInfo.getRoleId() == 5 ?
                        "syllabus.json?" : "syllabus/syllabus.json?") + params,
                userInfo.getServerUrl(), formBody, true,
                NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Fetches eclasses content lists for the user's session.
     */
    @Keep
    public static void getContentList(Context context,
                                      UserInfo userInfo, ApiRequestListener listener) {
        FormBody formBody = new FormBody.Builder()
                .build();

        new NetworkRequest((Activity) context, new ApiCallback() {

            @Override
            public void onSuccess(@NonNull Object result) {
                listener.result(true, result);
            }

            @Override
            public void onFailure() {
                listener.result(false, null);
            }

            @Override
            public void onFinish() {
            }
        }).execute("eclasses/content_lists?session_id=" +
                        userInfo.getSessionId(),
                userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url : userInfo.getServerUrl(),
                formBody, true,
                NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Fetches the configured fee months for the user's session from the user's own server.
     */
    @Keep
    public static void getFeeMonths(@NonNull Context context,
                                    @NonNull UserInfo userInfo, @NonNull ApiRequestListener listener) {
        FormBody formBody = new FormBody.Builder()
                .build();

        new NetworkRequest((Activity) context, new ApiCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
                listener.result(true, result);
            }

            @Override
            public void onFailure() {
                listener.result(false, null);
            }

            @Override
            public void onFinish() {

            }
        }).execute("feeCollections/getConfigMonth?session_id=" +
                        userInfo.getSessionId(), userInfo.getServerUrl(), formBody, true,
                NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Sends a caller-built remarks form to feeCollections/addUserRemarks without adding common
     * fields.
     */
    @Keep
    public static void addFeeRemarks(@NonNull Context context, FormBody.Builder builder,
                                     @NonNull ApiRequestListener listener) {
        UserInfo userInfo = UserInfo.getInstance(context);

        FormBody formBody = builder.build();

        new NetworkRequest((Activity) context, new ApiCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
                listener.result(true, result);
            }

            @Override
            public void onFailure() {
                listener.result(false, null);
            }

            @Override
            public void onFinish() {
            }
        }).execute("feeCollections/addUserRemarks",
                userInfo.getServerUrl(), formBody, false, NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Fetches remarks, sending fees_id as student_session_id.
     */
    public static void getFeeRemarksList(Context context, String fees_id, ApiRequestListener listener) {
        FormBody formBody = new FormBody.Builder()
                .build();
        NetworkRequest networkRequest = new NetworkRequest((Activity) context, new ApiCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
                listener.result(true, result);
            }

            @Override
            public void onFailure() {
                listener.result(false, null);
            }

            @Override
            public void onFinish() {
            }
        });

        UserInfo userInfo = UserInfo.getInstance(context);
        networkRequest.execute("feeCollections/getUserRemarks?student_session_id=" + fees_id,
                userInfo.getServerUrl(),
                formBody, true, NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Fetches the timetable. type is a raw query fragment placed right after '?', so a value such
     * as "user_id=3" yields time_table/time_table_list?user_id=3&session_id=4.
     */
    @Keep
    public static void getTimeTableList(Context context, UserInfo userInfo,
                                        String type, ApiRequestListener listener) {
        FormBody formBody = new FormBody.Builder()
                .build();
        new NetworkRequest((Activity) context, new ApiCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
                listener.result(true, result);
            }

            @Override
            public void onFailure() {
                listener.result(false, null);
            }

            @Override
            public void onFinish() {
            }
        }).execute("time_table/time_table_list?" +
                        type + "&session_id=" + userInfo.getSessionId(),
                userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url :
                        userInfo.getServerUrl(), formBody, true,
                NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Fetches theme, week and day details for the user and session.
     */
    @Keep
    public static void getThemeWeekDay(Context context, UserInfo userInfo,
                                       ApiRequestListener listener) {
        FormBody formBody = new FormBody.Builder().build();

        new NetworkRequest((Activity) context, new ApiCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
                listener.result(true, result);
            }

            @Override
            public void onFailure() {
                listener.result(false, null);
            }

            @Override
            public void onFinish() {
            }
        }).execute("v1/activity/getLmThemeDetails?user_id=" + userInfo.getUserId() +
                "&role_id=" + userInfo.getRoleId() + "&session_id=" +
                userInfo.getSessionId(), userInfo.getServerUrl(), formBody, true,
                NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Saves activity feedback, mapping FeedbackData fields onto form keys.
     */
    public static void saveActivityFeedback(Context context, FeedbackData feedback, int classSectionId,
                                            UserInfo userInfo, @NonNull ApiRequestListener listener) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("user_id", "" + userInfo.getUserId());
        // parentName is sent as comments, downvotes as session_id and upvotes as activity_id.
        formBuilder.add("comments", "" + feedback.parentName);
        formBuilder.add("session_id", "" + feedback.downvotes);
        formBuilder.add("role_id", "" + userInfo.getRoleId());
        formBuilder.add("activity_id", "" + feedback.upvotes);
        formBuilder.add("class_section_id", "" + classSectionId);
        // rating, replyCount and visibility are sent as feedback_id, sent_to_user_id and paper_id
        // only when positive.
        if (feedback.rating > 0)
            formBuilder.add("feedback_id", "" + feedback.rating);
        if (feedback.replyCount > 0)
            formBuilder.add("sent_to_user_id", "" + feedback.replyCount);
        if (feedback.visibility > 0)
            formBuilder.add("paper_id", "" + feedback.visibility);
        // Attachment fields are added only when an attachment exists: thumbnailPath as file_path,
        // fileName as name, description as media_type, sequence as m_type and caption as ext.
        if (feedback.attachment != null) {
            formBuilder.add("file_path", feedback.attachment.thumbnailPath);
            formBuilder.add("name", feedback.attachment.fileName);
            formBuilder.add("media_type", feedback.attachment.description);
            formBuilder.add("m_type", "" + feedback.attachment.sequence);
            formBuilder.add("ext", feedback.attachment.caption);
        }
        if (userInfo.getRoleId() == 5)
            formBuilder.add("student_id", "" + StudentCache.getInstance(userInfo).getCurrentStudent().getStudentId());

        NetworkRequest.addCommonFields(ESchoolApp.getAppContext(), formBuilder, userInfo);
        FormBody formBody = formBuilder.build();

        new NetworkRequest((Activity) context, new ApiCallback() {
            public void onSuccess(@NonNull Object result) {
                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    if (jsonObject.getBoolean("success")) {
                        // The new feedback_id is written back into feedback.rating, so a later
                        // save of the same object sends it as feedback_id.
                        feedback.rating = (jsonObject.getJSONObject("result").getInt("feedback_id"));
                        listener.result(true, null);
                    } else {

                        listener.result(false, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    listener.result(false, null);
                }
            }

            public void onFailure() {
                listener.result(false, null);
            }

            public void onFinish() {
            }
        }).execute("feedback/saveActivityFeedback",
                userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url :
                        userInfo.getServerUrl(),
                formBody, false, NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Saves general feedback to feedback/saveFeedbackV2 with the same field mapping as
     * saveActivityFeedback, but with defaults for missing ids.
     */
    public static void saveFeedback(Context context, FeedbackData feedback, int classSectionId,
                                    UserInfo userInfo, @NonNull ApiRequestListener listener) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("user_id", "" + userInfo.getUserId());
        formBuilder.add("comments", "" + feedback.parentName);
        // A downvotes value of 0 falls back to the user's own session id.
        formBuilder.add("session_id", "" +
                (feedback.downvotes == 0 ? userInfo.getSessionId() : feedback.downvotes));
        formBuilder.add("role_id", "" + userInfo.getRoleId());
        // activity_id is left out when upvotes is 0.
        if (feedback.upvotes != 0)
            formBuilder.add("activity_id", "" + feedback.upvotes);
        formBuilder.add("class_section_id", "" + classSectionId);
        if (feedback.rating > 0)
            formBuilder.add("feedback_id", "" + feedback.rating);
        if (feedback.replyCount > 0)
            formBuilder.add("sent_to_user_id", "" + feedback.replyCount);
        if (feedback.visibility > 0)
            formBuilder.add("paper_id", "" + feedback.visibility);
        if (feedback.attachment != null) {
            formBuilder.add("file_path", feedback.attachment.thumbnailPath);
            formBuilder.add("name", feedback.attachment.fileName);
            formBuilder.add("media_type", feedback.attachment.description);
            formBuilder.add("m_type", "" + feedback.attachment.sequence);
            formBuilder.add("ext", feedback.attachment.caption);
        }
        if (userInfo.getRoleId() == 5)
            formBuilder.add("student_id", "" + StudentCache.getInstance(userInfo).getCurrentStudent().getStudentId());

        NetworkRequest.addCommonFields(ESchoolApp.getAppContext(), formBuilder, userInfo);
        FormBody formBody = formBuilder.build();

        new NetworkRequest((Activity) context, new ApiCallback() {
            public void onSuccess(@NonNull Object result) {
                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    if (jsonObject.getBoolean("success")) {
                        // As in saveActivityFeedback, the returned feedback_id is stored in
                        // feedback.rating on success.
                        feedback.rating = (jsonObject.getJSONObject("result").getInt("feedback_id"));
                        listener.result(true, null);
                    } else {

                        listener.result(false, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    listener.result(false, null);
                }
            }

            public void onFailure() {
                listener.result(false, null);
            }

            public void onFinish() {
            }
        }).execute("feedback/saveFeedbackV2",
                userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url :
                        userInfo.getServerUrl(),
                formBody, false, NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Reads the server's upload size limit in megabytes into BaseActivity.FILE_MAX_SIZE. It has no
     * listener, and failures leave the previous value.
     */
    @Keep
    public static void getFileUploadLimit(@NonNull Context context, UserInfo userInfo) {
        FormBody formBody = new FormBody.Builder()
                .build();
        new NetworkRequest((Activity) context, new ApiCallback() {

            @Override
            public void onSuccess(@NonNull Object result) {
                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    if (jsonObject.getBoolean("success")) {
                        // maxLimit 5 gives 5 × 1024 × 1024 = 5,242,880 bytes. The product is int
                        // arithmetic, so limits above 2047 overflow.
                        BaseActivity.FILE_MAX_SIZE = jsonObject.getJSONObject("result").getInt("maxLimit") * 1024 * 1024;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
            }

            @Override
            public void onFinish() {
            }
        }).execute("v1/activity/getFileUploadLimit?user_id=" + userInfo.getUserId(),
                userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url :
                        userInfo.getServerUrl(), formBody,
                false, NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Uploads one media item to S3, or re-attaches to its earlier transfer, and reports progress
     * and outcome through UploadingListener.
     */
    @Keep
    public static void uploadMediaToS3(Context context, LogMedia media, String folderName, UploadingListener listener) {
        TransferUtility transferUtility = S3Storage.getTransferUtility(context);
        UserInfo userInfo = UserInfo.getInstance(context);
        String dbName = userInfo.getRoleId() == 100 ?
                SchoolCache.getInstance(userInfo).getCurrentSchool().url : userInfo.getServerUrl();
        folderName = dbName + "/" + folderName;
        // The subfolder and prefix follow the media sequence: 4 gives /Files/FILE_, 2 gives
        // /Audios/AUD_, 3 gives /Videos/VID_, and anything else gives /Images/IMG_.
        if (media.getSequence() == 4)
            folderName += "/Files/FILE_";
        else if (media.getSequence() == 2)
            folderName += "/Audios/AUD_";
        else if (media.getSequence() == 3)
            folderName += "/Videos/VID_";
        else
            folderName += "/Images/IMG_";

        // Trace: base "abc", folder "Users", sequence 2, user 17 and caption "mp3" give
        // abc/Users/Audios/AUD_17_<millis>.mp3.
        String fileName = folderName + userInfo.getUserId() + "_" + (System.currentTimeMillis()) + "." + media.caption;
        TransferObserver transferObserver;
        // media.durationSeconds holds the transfer id. A value below 1 starts a new upload, and
        // any other value re-attaches to that transfer without uploading again.
        if (media.getDurationSeconds() < 1) {
            File file = new File(media.title);
            // media.title is tried as a file path first. If no file exists there it is parsed as a
            // content URI and streamed through the ContentResolver.
            if (file.exists()) {
                transferObserver = transferUtility.upload(S3Storage.bucketName, fileName, file);
            } else {
                try {
                    UploadOptions options = UploadOptions.builder().bucket(S3Storage.bucketName).build();
                    transferObserver = transferUtility.upload(fileName,
                            context.getContentResolver().openInputStream(Uri.parse(media.title)), options);
                } catch (IOException e) {
                    e.printStackTrace();
                    listener.result(-1, 0);
                    return;
                }
            }
            //get url
            media.thumbnailPath = S3Storage.getS3Client(context).getResourceUrl(S3Storage.bucketName, fileName);
            // The new transfer id is stored on the media so a later call resumes tracking instead
            // of uploading twice.
            media.durationSeconds = transferObserver.getId();
        } else
            transferObserver = transferUtility.getTransferById(media.durationSeconds);
        transferObserver.setTransferListener(new TransferListener() {
            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // A total of 0 or less is skipped, which avoids a division by zero; 512 of 2048
                // bytes reports 25.
                if (bytesTotal < 1)
                    return;
                listener.result(0, (int) (bytesCurrent * 100f / bytesTotal));
            }

            @Override
            public void onError(int id, Exception ex) {
                if (listener == null) return;
                listener.result(-1, 0);
            }

            @Override
            public void onStateChanged(int id, TransferState state) {
                Logger.log(id + "TransferState, " + state);
                // Network waits and pauses are resumed automatically. The listener then hears 1 on
                // COMPLETED and -1 on FAILED or CANCELED, and other states report nothing.
                if (TransferState.WAITING_FOR_NETWORK == state ||
                        TransferState.PAUSED == state || TransferState.PENDING_NETWORK_DISCONNECT == state) {
                    transferUtility.resume(id);
                } else {
                    if (listener == null) return;
                    int isCompleted = 0;
                    if (TransferState.COMPLETED == state) {
                        isCompleted = 1;
                    } else if (TransferState.FAILED == state ||
                            TransferState.CANCELED == state) {
                        isCompleted = -1;
                    } else return;
                    listener.result(isCompleted, 0);
                }
            }
        });
    }

    /**
     * Records the user's virtual-class attendance for an Almanac's activity, fire-and-forget: the
     * callbacks are empty and the request is marked silent.
     */
    @Keep
    public static void vcAttendance(Context context, UserInfo userInfo,
                                    Almanac mAlmanac) {
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("user_id", "" + userInfo.getUserId());
        formBody.add("activity_id", "" + mAlmanac.schoolId);

        String BASE_URL;
        String session_id = "";
        // Role 5 sends the student's session, student-session and class section ids. Other roles
        // send the Almanac's priority as class_section_id and the user's session.
        if (userInfo.getRoleId() == 5) {
            StudentAttendance currentStudent = StudentCache.getInstance(userInfo).getCurrentStudent();
            session_id = currentStudent.getSessionId() + "";
            formBody.add("session_id", "" + session_id);
            formBody.add("student_session_id", "" + currentStudent.getStudentSessionId());
            formBody.add("class_section_id", "" + currentStudent.getClassSectionId());
        } else {
            formBody.add("class_section_id", "" + mAlmanac.getPriority());
            session_id = userInfo.getSessionId() + "";
            formBody.add("session_id", session_id);
        }
        BASE_URL = userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url :
                userInfo.getServerUrl();
        NetworkRequest.addCommonFields(ESchoolApp.getAppContext(), formBody, userInfo);
        FormBody formBody1 = formBody.build();
        NetworkRequest networkRequest = new NetworkRequest((Activity) context, new ApiCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
            }

            @Override
            public void onFailure() {
            }

            @Override
            public void onFinish() {

            }
        });
        networkRequest.setSilent(true);
        networkRequest.execute("activity/vcAttendance", BASE_URL, formBody1, false,
                NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Posts an edited diary entry with its media to v1/activity/add, then activates it. It has no
     * try/catch, so build-time exceptions reach the caller.
     */
    public static void editDiary(@NonNull Almanac almanac,
                                 @NonNull UserInfo userInfo, @NonNull ApiRequestListener listener) {
            String BASE_URL = userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url :
                    userInfo.getServerUrl();
            FormBody.Builder formBody = new FormBody.Builder();
            formBody.add("activity_id", "" + almanac.schoolId);
            formBody.add("sender_id", "" + userInfo.getUserId());
            formBody.add("session_id", "" + userInfo.getSessionId());
            formBody.add("class_section_id", "" + almanac.getPriority());
            formBody.add("description", "" + almanac.getReference());
            formBody.add("local_created", almanac.getDescription());
            formBody.add("type", "" + almanac.getSessionNumber());
            for (int i = 0; i < almanac.getMediaList().size(); i++) {
                LogMedia logMedia = almanac.getMediaList().get(i);
                formBody.add("files[" + i + "][media_type]", logMedia.getDescription());
                // Local media take file_name and the fallback name from thumbnailPath; any other
                // source uses title instead.
                if (logMedia.source == StorageLocation.LOCAL) {
                    formBody.add("files[" + i + "][file_name]", logMedia.getThumbnailPath());
                    if (TextUtils.isEmpty(logMedia.getFileName()))
                        formBody.add("files[" + i + "][media_name]", logMedia.getThumbnailPath()
                                .substring(logMedia.getThumbnailPath().lastIndexOf('/') + 1));
                    else
                        formBody.add("files[" + i + "][media_name]", logMedia.getFileName());

                    // An empty caption falls back to FileOpener.getExtension on the path;
                    // otherwise the caption is sent with its dots removed.
                    if (!TextUtils.isEmpty(logMedia.getCaption()))
                        formBody.add("files[" + i + "][ext]", logMedia.getCaption().replace(".", ""));
                    else
                        formBody.add("files[" + i + "][ext]", FileOpener.getExtension(logMedia.getThumbnailPath()));
                } else {
                    formBody.add("files[" + i + "][file_name]", logMedia.getTitle());
                    if (TextUtils.isEmpty(logMedia.getFileName()))
                        formBody.add("files[" + i + "][media_name]", logMedia.getTitle()
                                .substring(logMedia.getTitle().lastIndexOf('/') + 1));
                    else
                        formBody.add("files[" + i + "][media_name]", logMedia.getFileName());
                    if (!TextUtils.isEmpty(logMedia.getCaption()))
                        formBody.add("files[" + i + "][ext]", logMedia.getCaption().replace(".", ""));
                    else
                        formBody.add("files[" + i + "][ext]", FileOpener.getExtension(logMedia.getTitle()));
                }
                formBody.add("files[" + i + "][thumb_name]", TextUtils.isEmpty(logMedia.getUrl()) ?
                        "" : logMedia.getUrl());
                formBody.add("files[" + i + "][m_type]", logMedia.getSequence() + "");
            }
            NetworkRequest.addCommonFields(ESchoolApp.getAppContext(), formBody, userInfo);
            FormBody formBody1 = formBody.build();

            new NetworkRequest(new ApiCallback() {

                @Override
                public void onSuccess(@NonNull Object result) {
                    try {
                        JSONObject jsonObject = (new JSONObject((String) result));
                        if (jsonObject.getBoolean("success")) {
                            // As with postHomework, the id in result is activated before the
                            // listener hears success.
                            activateHomework(BASE_URL, jsonObject.getInt("result"), listener);
                        } else listener.result(false, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.result(false, null);
                    }
                }

                @Override
                public void onFailure() {
                    listener.result(false, null);
                }

                @Override
                public void onFinish() {
                }
            }, true).execute("v1/activity/add", BASE_URL,
                    formBody1, false,
                    NetworkRequest.ApiTarget.APP1);

    }


    /**
     * Marks an activity as read, fire-and-forget. It is silent, takes no listener, and its form
     * body is built inline in the execute call.
     */
    @Keep
    public static void updateReadStatus(Context context, UserInfo mCurrentUser, int id) {
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("user_id", "" + mCurrentUser.getUserId());
        formBody.add("role_id", "" + mCurrentUser.getRoleId());
        formBody.add("activity_id", "" + id);
        NetworkRequest.addCommonFields(context, formBody, mCurrentUser);
        NetworkRequest networkRequest = new NetworkRequest((Activity) context, new ApiCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
            }

            @Override
            public void onFailure() {
            }

            @Override
            public void onFinish() {
            }
        });
        networkRequest.setSilent(true);
        networkRequest.execute("v1/activity/updateReadStatus", mCurrentUser.getRoleId() == 100 ?
                        SchoolCache.getInstance(mCurrentUser).getCurrentSchool().url : mCurrentUser.getServerUrl(),
                formBody.build(), false, NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Logs out the given user id. The listener may be null, and each callback checks for that
     * before reporting.
     */
    @Keep
    public static void logout(Context context, int user_id,
                              ApiRequestListener listener) {
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("user_id", "" + user_id);
        UserInfo userInfo = UserInfo.getInstance(context);
        NetworkRequest.addCommonFields(context, formBody, userInfo);
        FormBody formBody1 = formBody.build();
        new NetworkRequest((Activity) context, new ApiCallback() {
            public void onSuccess(@NonNull Object result) {
                if (null != listener) listener.result(true, result);
            }

            public void onFailure() {
                if (null != listener)
                    listener.result(false, null);
            }

            @Override
            public void onFinish() {
            }
        }).execute("users/logout", userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url :
                userInfo.getServerUrl(), formBody1,
                false, NetworkRequest.ApiTarget.APP1);

    }

    /**
     * Fetches the uploaded-content search page URL for the user or the current student.
     */
    @Keep
    public static void searchUploadedContent(@NonNull Context context, @NonNull ApiRequestListener listener) {
        FormBody formBody = new FormBody.Builder()
                .build();
        NetworkRequest networkRequest = new NetworkRequest((Activity) context, new ApiCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    // The success flag is passed as given, but result.url is read either way. A
                    // response without it therefore falls into the catch and reports false with
                    // "".
                    listener.result(jsonObject.getBoolean("success"),
                            jsonObject.getJSONObject("result").getString("url"));
                } catch (Exception e) {
                    listener.result(false, "");
                }
            }

            @Override
            public void onFailure() {
                listener.result(false, null);
            }

            @Override
            public void onFinish() {
            }
        });
        UserInfo userInfo = UserInfo.getInstance(context);
        int session_id;
        // Other roles send only device_type, while role 5 replaces it with student-session and
        // class section ids plus device_type.
        String params = "&device_type=" + "android";
        if (userInfo.getRoleId() == 5) {
            StudentAttendance currentStudent = StudentCache.getInstance(userInfo).getCurrentStudent();
            session_id = currentStudent.getSessionId();
            params = "&student_session_id=" + currentStudent.getStudentSessionId() +
                    "&class_section_id=" + currentStudent.getClassSectionId() + "&device_type=" + "android";
        } else
            session_id = userInfo.getSessionId();

        networkRequest.execute("WebView/searchUploadedContent?role_id=" +
                        userInfo.getRoleId() + "&user_id=" + userInfo.getUserId() +
                        "&session_id=" + session_id + params,
                userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url
                        : userInfo.getServerUrl(), formBody, true,
                NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Posts a visitor-list request, using the current student's id as user_id for role 5.
     */
    @Keep
    public static void getVisitorsList(Context context, UserInfo userInfo,
                                       ApiRequestListener listener) {
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("role_id", "" + userInfo.getRoleId());

        String userId = userInfo.getUserId() + "";
        if (userInfo.getRoleId() == 5)
            userId = "" + StudentCache.getInstance(userInfo).getCurrentStudent().getStudentId();
        formBody.add("user_id", userId);
        formBody.add("session_id", "" + userInfo.getSessionId());

        NetworkRequest.addCommonFields(ESchoolApp.getAppContext(), formBody, userInfo);
        FormBody formBody1 = formBody.build();
        new NetworkRequest((Activity) context, new ApiCallback() {
            public void onSuccess(@NonNull Object result) {
                listener.result(true, result);
            }

            public void onFailure() {
                listener.result(false, null);
            }

            public void onFinish() {
            }
        }).execute("visitors/getVisitorList.json",
                userInfo.getRoleId() == 100 ?
                        SchoolCache.getInstance(userInfo).getCurrentSchool().url :
                        userInfo.getServerUrl(),
                formBody1, false, NetworkRequest.ApiTarget.APP1);
    }


    /**
     * Fetches exam categories for a class section, optionally for a template, using the
     * BaseActivity's own userInfo.
     */
    @Keep
    public static void getCategoryList(BaseActivity context, int classSectionId, String mSelectedTemplate,
                                       ApiRequestListener listener) {
        FormBody formBody1 = new FormBody.Builder()
                .build();
        new NetworkRequest(context, new ApiCallback() {
            public void onSuccess(@NonNull Object result) {
                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    if (jsonObject.getBoolean("success")) {
                        // A fresh list is built, so success data is an ArrayList of ExamCategory.
                        // An empty list is reported as failure with the exam_list_not_found text.
                        ArrayList<ExamCategory> quesPappersArrayList = new ArrayList<>();
                        JSONArray examList = jsonObject.getJSONArray("result");
                        for (int i = 0; i < examList.length(); i++) {
                            JSONObject jsonObject2 = examList.getJSONObject(i);
                            ExamCategory gradeCategorie = new ExamCategory();
                            gradeCategorie.setId(jsonObject2.getInt("id"));
                            gradeCategorie.setName(jsonObject2.getString("name"));
                            quesPappersArrayList.add(gradeCategorie);
                        }
                        if (quesPappersArrayList.size() > 0) {
                            listener.result(true, quesPappersArrayList);
                        } else
                            listener.result(false, context.getString(R.string.exam_list_not_found));
                    } else
                        listener.result(false, jsonObject.getString("message"));
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.result(false, context.getString(R.string.internet_error));
                }
            }

            public void onFailure() {
                listener.result(false, context.getString(R.string.internet_error));
            }

            public void onFinish() {
            }
        }).execute("v1/exam_category.json?class_section_id=" +
                        (!TextUtils.isEmpty(mSelectedTemplate) ? classSectionId + "&session_id="
                                + context.userInfo.getSessionId() + "&template_id=" + mSelectedTemplate :
                                classSectionId + "&session_id=" + context.userInfo.getSessionId()),
                context.userInfo.getRoleId() == 100 ?
                        SchoolCache.getInstance(context.userInfo).getCurrentSchool().url :
                        context.userInfo.getServerUrl(),
                formBody1, true, NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Fetches notices 15 at a time for a section and notice type. MyCreated=1 is added only when
     * isMyCreated is true.
     */
    @Keep
    public static void getNewsLatter(Context context, UserInfo userInfo,
                                     int noticeType, String lastSyncDate,
                                     int section_id, boolean isMyCreated,
                                     ApiRequestListener listener) {
        StringBuilder urlParam = new StringBuilder();
        urlParam.append("role_id=" + userInfo.getRoleId() + "&last_sync_date=" + lastSyncDate +
                "&limit=" + 15 + "&user_id=" + userInfo.getUserId());
        urlParam.append("&class_section_id=" + section_id);
        urlParam.append("&activity_type=" + noticeType);

        if (isMyCreated)
            urlParam.append("&MyCreated=1");

        FormBody formBody = new FormBody.Builder()
                .build();
        new NetworkRequest((Activity) context, new ApiCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
                listener.result(true, result);
            }

            @Override
            public void onFailure() {
                listener.result(false, null);
            }

            @Override
            public void onFinish() {
            }
        }).execute("news.json?" + urlParam + "&session_id="
                        + userInfo.getSessionId(), userInfo.getServerUrl(), formBody,
                true,
                NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Fetches marks for the current student using that student's session ids. It reads
     * StudentCache unconditionally, so it needs a current student whatever the role.
     */
    public static void getStudentMarks(@NonNull Context context, @NonNull UserInfo userInfo,
                                       @NonNull ApiRequestListener listener) {
        StudentAttendance attendance = StudentCache.getInstance(userInfo).getCurrentStudent();
        FormBody formBody1 = new FormBody.Builder()
                .build();
        new NetworkRequest((Activity) context, new ApiCallback() {
            public void onSuccess(@NonNull Object result) {
                listener.result(true, result);
            }

            public void onFailure() {
                listener.result(false, null);
            }

            public void onFinish() {
            }
        }).execute("exam_marks/get_student_marks?student_session_id="
                        + attendance.getStudentSessionId() + "&session_id=" + attendance.getSessionId(),
                userInfo.getServerUrl(), formBody1, true,
                NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Saves a signed declaration with device details to a caller-supplied base, given as
     * registerSource, using explicit user and role ids.
     */
    public static void saveDeclaration(Context context,
                                       String name, String address, String regNo, String declaration,
                                       int user_id, int role_id, String registerSource,
                                       @NonNull ApiRequestListener listener) {
        UserInfo userInfo = UserInfo.getInstance(context);
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("user_id", "" + user_id);
        formBuilder.add("role_id", "" + role_id);
        formBuilder.add("device_id", "" + userInfo.getDeviceId());
        JSONObject jsonObject;
        // If building the JSON throws, the request still goes out with only the fields added
        // before the exception and without the common fields.
        try {
            jsonObject = new JSONObject();
            jsonObject.put("name", name);
            jsonObject.put("address", address);
            jsonObject.put("declaration", declaration);
            jsonObject.put("i_confirm", "true");

            formBuilder.add("declaration_data", jsonObject.toString());
            JSONObject deviceInfo = new JSONObject();
            deviceInfo.put("device_type", "android");
            deviceInfo.put("device_id", userInfo.getDeviceId());
            deviceInfo.put("device_token", "" + userInfo.getDeviceToken());
            deviceInfo.put("app_version", "1.8.87");
            deviceInfo.put("version_code", "162");
            deviceInfo.put("MODEL", "" + Build.MODEL);
            deviceInfo.put("MANUFACTURER", "" + Build.MANUFACTURER);
            deviceInfo.put("ID", "" + Build.ID);
            deviceInfo.put("PRODUCT", "" + Build.PRODUCT);
            deviceInfo.put("HARDWARE", "" + Build.HARDWARE);
            deviceInfo.put("DEVICE", "" + Build.DEVICE);

            // device_data is the device JSON serialised to a string field, combining Build model,
            // manufacturer, id, product, hardware and device values.
            formBuilder.add("device_data", "" + deviceInfo);
            NetworkRequest.addCommonFields(ESchoolApp.getAppContext(), formBuilder, userInfo);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        FormBody formBody = formBuilder.build();
        new NetworkRequest((Activity) context, new ApiCallback() {

            @Override
            public void onSuccess(@NonNull Object result) {
                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    if (jsonObject.getBoolean("success")) {
                        listener.result(true, null);
                    } else {
                        // A false flag toasts the server message before reporting; parse and
                        // transport failures toast internet_error instead.
                        ToastUtils.showToast(context, jsonObject.getString("message"));
                        listener.result(false, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(context, R.string.internet_error);
                    listener.result(false, null);
                }
            }

            @Override
            public void onFailure() {
                ToastUtils.showToast(context, R.string.internet_error);
                listener.result(false, null);
            }

            @Override
            public void onFinish() {
            }
        }).execute("v1/login/saveDeclaration",
                registerSource, formBody, false,
                NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Fetches up to 1000 activities of one type for a section, using the ceo_activity endpoint for
     * role 100 and activity.json for other roles.
     */
    @Keep
    public static void getHomeworks(Context context,
                                    int isHomework, UserInfo userInfo,
                                    int sectionId, String lastSyncDate, ApiRequestListener listener) {
        String params = "?activity_type=" + isHomework + "&last_sync_date=" + lastSyncDate + "&limit=1000&user_id=" + userInfo.getUserId() + "&role_id=" +
                userInfo.getRoleId() + "&class_section_id=" + sectionId + "&session_id=" + userInfo.getSessionId();

        FormBody formBody = new FormBody.Builder()
                .build();
        NetworkRequest networkRequest = new NetworkRequest((Activity) context, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                listener.result(true, result);
            }

            @Override
            public void onFailure() {
                listener.result(false, null);

            }

            @Override
            public void onFinish() {
            }
        });
        String BASE_URL = userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url :
                userInfo.getServerUrl();
        networkRequest.execute(userInfo.getRoleId() == 100 ?
                        "v1/activity/ceo_activity" + params :
                        "v1/activity.json" + params, BASE_URL, formBody, true
                , NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Deletes an activity by id with user and role ids and common fields in the form body.
     */
    public static void deleteActivity(Context context, UserInfo userInfo, int id,
                                      ApiRequestListener listener) {
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("user_id", "" + userInfo.getUserId());
        formBody.add("role_id", "" + userInfo.getRoleId());
        formBody.add("activity_id", "" + id);
        NetworkRequest.addCommonFields(ESchoolApp.getAppContext(), formBody, userInfo);
        FormBody formBody1 = formBody.build();
        NetworkRequest networkRequest = new NetworkRequest((Activity) context, new ApiCallback() {

            @Override
            public void onSuccess(@NonNull Object result) {
                listener.result(true, result);
            }

            @Override
            public void onFailure() {
                listener.result(false, null);
            }

            @Override
            public void onFinish() {
            }
        });
        networkRequest.execute("v1/activity/activityDelete",
                userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url :
                        userInfo.getServerUrl(), formBody1, false,
                NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Fetches the users who attempted a question paper. On failure data is the internet_error
     * string rather than null.
     */
    @Keep
    public static void adminAttemptedQuestionList(@NonNull Context context, int paperId, ApiRequestListener listener) {
        UserInfo userInfo = UserInfo.getInstance(context);
        FormBody formBody = new FormBody.Builder()
                .build();
        new NetworkRequest((Activity) context, new ApiCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
                listener.result(true, result);
            }

            @Override
            public void onFailure() {
                listener.result(false, context.getString(R.string.internet_error));
            }

            @Override
            public void onFinish() {
            }
        }).execute("QuestionBank/qnsPaperAttemptedUsers?role_id=" + userInfo.getRoleId() + "&user_id=" +
                        userInfo.getUserId() + "&session_id=" + userInfo.getSessionId() + "&qns_paper_id=" + paperId,
                userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url
                        : userInfo.getServerUrl(), formBody, true,
                NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Fetches the admin question paper list for a class section; on failure data is the
     * internet_error string.
     */
    @Keep
    public static void adminExamQuestionList(@NonNull Context context, String classSectionId, ApiRequestListener listener) {
        UserInfo userInfo = UserInfo.getInstance(context);
        FormBody formBody = new FormBody.Builder()
                .build();
        new NetworkRequest((Activity) context, new ApiCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
                listener.result(true, result);
            }

            @Override
            public void onFailure() {
                listener.result(false, context.getString(R.string.internet_error));
            }

            @Override
            public void onFinish() {
            }
        }).execute("QuestionBank/adminQuestionPaperList?role_id=" + userInfo.getRoleId() + "&user_id=" +
                        userInfo.getUserId() + "&class_section_id=" + classSectionId + "&session_id=" +
                        userInfo.getSessionId(),
                userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url
                        : userInfo.getServerUrl(), formBody, true,
                NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Fetches the question papers for the current student, whose ids come from StudentCache
     * regardless of role.
     */
    @Keep
    public static void onlineExamQuestionList(@NonNull Context context, ApiRequestListener listener) {
        UserInfo userInfo = UserInfo.getInstance(context);
        FormBody formBody = new FormBody.Builder()
                .build();
        NetworkRequest networkRequest = new NetworkRequest((Activity) context, new ApiCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
                listener.result(true, result);
            }

            @Override
            public void onFailure() {
                listener.result(false, context.getString(R.string.internet_error));
            }

            @Override
            public void onFinish() {
            }
        });
        StudentAttendance currentStudent = StudentCache.getInstance(userInfo).getCurrentStudent();
        networkRequest.execute("QuestionBank/questionPaperList?role_id=" + userInfo.getRoleId() + "&user_id=" +
                        userInfo.getUserId() + "&student_id=" + currentStudent.getStudentId() +
                        "&class_section_id=" + currentStudent.getClassSectionId() + "&student_session_id=" +
                        currentStudent.getStudentSessionId() + "&session_id=" + currentStudent.getSessionId(),
                userInfo.getServerUrl(), formBody, true,
                NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Changes a password, deriving the base argument from the username. "Ceo_Greenfield" becomes
     * "greenfield" after lowercasing and removing "ceo" and "_".
     */
    @Keep
    public static void changePassword(@NonNull Context context, String username, String password, String userId,
                                      @NonNull ApiRequestListener listener) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("user_id", userId);
        formBuilder.add("password", password);
        NetworkRequest.addCommonFields(ESchoolApp.getAppContext(), formBuilder, UserInfo.getInstance(context));
        FormBody formBody = formBuilder.build();
        new NetworkRequest((Activity) context, new ApiCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
                listener.result(true, result);
            }

            @Override
            public void onFailure() {
                listener.result(false, null);
            }

            @Override
            public void onFinish() {
            }
        }).execute("users/change_password", username.toLowerCase().replace("ceo", "").replace("_", ""),
                formBody, false, NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Requests a password reset for userName, deriving the base from loginId the same way as
     * changePassword. Errors are shown through the error listener in addition to onFailure.
     */
    @Keep
    public static void forgotPassword(@NonNull Context context, String loginId, String userName,
                                      @NonNull ApiRequestListener listener) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("user_name", userName);
        NetworkRequest.addCommonFields(ESchoolApp.getAppContext(), formBuilder, UserInfo.getInstance(context));
        FormBody formBody = formBuilder.build();
        NetworkRequest networkRequest = new NetworkRequest((Activity) context, new ApiCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
                listener.result(true, result);
            }

            @Override
            public void onFailure() {
                listener.result(false, null);
            }

            @Override
            public void onFinish() {
            }
        });
        // an unknown host means the school's server name does not exist
        networkRequest.setErrorListener(e -> ((Activity) context).runOnUiThread(() -> {
            // The toast is posted through runOnUiThread so it runs on the main thread whichever
            // thread reports the error.
            if (e instanceof UnknownHostException) {
                ToastUtils.showToast(context, "School is not registered with EduApp.Please contact with  School.");
            } else {
                ToastUtils.showToast(context, R.string.internet_error);
            }
        }));
        networkRequest.execute("users/forgotPassword", loginId.toLowerCase().replace("ceo", "").replace("_", ""),
                formBody, false, NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Checks fee status and stores it in UserInfo. It has no listener and uses the constructor
     * without an Activity.
     */
    @Keep
    public static void checkFeePayment(@NonNull Context context) {
        FormBody formBody = new FormBody.Builder()
                .build();
        NetworkRequest networkRequest = new NetworkRequest(new ApiCallback() {
            @Override
            public void onFailure() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(@NonNull Object result) {
                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    UserInfo userInfo = UserInfo.getInstance(context);
                    // The flag and message are saved before feeStatus is posted TRUE, so observers
                    // reading UserInfo see the new values. Any exception is swallowed and nothing
                    // is posted.
                    userInfo.setFeePaid(jsonObject.getJSONObject("result").getBoolean("flag"));
                    userInfo.setFeeMessage(jsonObject.getString("message"));
                    ((ESchoolApp) context.getApplicationContext()).feeStatus.postValue(Boolean.TRUE);
                } catch (Exception e) {
                }
            }
        }, true);
        UserInfo userInfo = UserInfo.getInstance(context);
        int session_id;
        String params;
        if (userInfo.getRoleId() == 5) {
            StudentAttendance currentStudent = StudentCache.getInstance(userInfo).getCurrentStudent();
            session_id = currentStudent.getSessionId();
            params = "&student_session_id=" + currentStudent.getStudentSessionId() + "&class_section_id=" +
                    currentStudent.getClassSectionId() + "&student_id=" + currentStudent.getStudentId();
        } else {
            session_id = userInfo.getSessionId();
            params = "";
        }
        networkRequest.execute("v1/AccountVerified/checkFeePayment?role_id=" + userInfo.getRoleId() + "&user_id=" +
                        userInfo.getUserId() + "&session_id=" + session_id + params,
                userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url
                        : userInfo.getServerUrl(), formBody, true,
                NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Fetches attendance with the id in the path: the current student's student-session id for
     * role 5, the user id otherwise. time_slot_id is added only for a positive slot.
     */
    @Keep
    public static void getAttendance(Context context, UserInfo userInfo, int timeSlotId, ApiRequestListener listener) {
        int id = userInfo.getRoleId() == 5 ?
                StudentCache.getInstance(userInfo).getCurrentStudent().getStudentSessionId() : userInfo.getUserId();
        String timeSlot = timeSlotId > 0 ? "&time_slot_id=" + timeSlotId : "";
        FormBody formBody = new FormBody.Builder()
                .build();
        new NetworkRequest((Activity) context, new ApiCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
                listener.result(true, result);
            }

            @Override
            public void onFailure() {
                listener.result(false, null);
            }

            @Override
            public void onFinish() {
            }
        }).execute("attendances/viewV2/" + id + "?role_id=" + userInfo.getRoleId() + timeSlot + "&session_id=" +
                        userInfo.getSessionId(),
                userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url :
                        userInfo.getServerUrl(), formBody, true,
                NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Builds the attendance-count query: ?session_id=4, then &type=2 only when type is 2, then
     * &date=… when a date is given. For example ?session_id=4&type=2&date=X.
     */
    @Keep
    public static void getAttendanceCount(Context context, UserInfo userInfo, int type, String date,
                                          ApiRequestListener listener) {
        FormBody formBody = new FormBody.Builder()
                .build();
        NetworkRequest networkRequest = new NetworkRequest((Activity) context, new ApiCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
                listener.result(true, result);
            }

            @Override
            public void onFailure() {
                listener.result(false, null);
            }

            @Override
            public void onFinish() {
            }
        });
        StringBuilder params = new StringBuilder();
        params.append("?session_id=");
        params.append(userInfo.getSessionId());
        String dateParam = "";
        if (type == 2)
            params.append("&type=2");
        if (!TextUtils.isEmpty(date))
            dateParam = "&date=" + date;
        networkRequest.execute("principal/attendances/attendance_count" + params.append(dateParam),
                userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url :
                        userInfo.getServerUrl(), formBody, true,
                NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Fetches the content view URL; success data is result.url, failures give "" or null as in the
     * other web-view methods.
     */
    @Keep
    public static void getContentUrl(@NonNull Context context, @NonNull ApiRequestListener listener) {
        FormBody formBody = new FormBody.Builder()
                .build();
        NetworkRequest networkRequest = new NetworkRequest((Activity) context, new ApiCallback() {
            public void onSuccess(@NonNull Object result) {
                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    boolean success = jsonObject.getBoolean("success");
                    listener.result(success, success ? jsonObject.getJSONObject("result").getString("url") : "");
                } catch (Exception e) {
                    listener.result(false, "");
                }
            }

            @Override
            public void onFailure() {
                listener.result(false, null);
            }

            @Override
            public void onFinish() {
            }
        });
        UserInfo userInfo = UserInfo.getInstance(context);
        int session_id;
        String params = "&device_type=android";
        if (userInfo.getRoleId() == 5) {
            StudentAttendance currentStudent = StudentCache.getInstance(userInfo).getCurrentStudent();
            session_id = currentStudent.getSessionId();
            params = "&student_session_id=" + currentStudent.getStudentSessionId() + "&student_id=" +
                    currentStudent.getStudentId() + "&class_section_id=" + currentStudent.getClassSectionId() +
                    "&device_type=android";
        } else
            session_id = userInfo.getSessionId();
        networkRequest.execute("webView/contentView?role_id=" + userInfo.getRoleId() + "&user_id=" +
                        userInfo.getUserId() + "&session_id=" + session_id + params,
                userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url
                        : userInfo.getServerUrl(), formBody, true,
                NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Fetches dashboard details for the user, adding the current student's ids for role 5, and
     * returns the started request.
     */
    @Keep
    public static NetworkRequest getDashboardData(BaseActivity activity, ApiRequestListener listener) {
        UserInfo userInfo = activity.userInfo;
        String requestUrl = "session_id=" + userInfo.getSessionId() +
                "&user_id=" + userInfo.getUserId() + "&role_id=" + userInfo.getRoleId();
        if (userInfo.getRoleId() == 5) {
            StudentAttendance currentStudent = StudentCache.getInstance(userInfo).getCurrentStudent();
            requestUrl += "&class_section_id=" + currentStudent.getClassSectionId() +
                    "&student_id=" + currentStudent.getStudentId() + "&student_session_id=" +
                    currentStudent.getStudentSessionId();
        }
        FormBody formBody = new FormBody.Builder()
                .build();
        NetworkRequest networkRequest = new NetworkRequest(activity, new ApiCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
                listener.result(true, result);
            }

            @Override
            public void onFailure() {
                listener.result(false, null);
            }

            @Override
            public void onFinish() {
            }
        });
        String BASE_URL = userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url :
                userInfo.getServerUrl();
        networkRequest.execute("UserDashboard/userDetails.json?" + requestUrl, BASE_URL, formBody, true,
                NetworkRequest.ApiTarget.APP1);
        return networkRequest;
    }

    /**
     * Fetches pending homeworks for the user's session, passing the raw response through.
     */
    @Keep
    public static void getPendingHoomeworks(Context context, UserInfo userInfo, String lastSyncDate,
                                            ApiRequestListener listener) {
        FormBody formBody = new FormBody.Builder()
                .build();
        NetworkRequest networkRequest = new NetworkRequest((Activity) context, new ApiCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
                listener.result(true, result);
            }

            @Override
            public void onFailure() {
                listener.result(false, null);
            }

            @Override
            public void onFinish() {
            }
        });
        String BASE_URL = userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url :
                userInfo.getServerUrl();
        networkRequest.execute("v1/activity/pendingHomeworks?session_id=" + userInfo.getSessionId(), BASE_URL,
                formBody, true, NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Fetches stops for a route, with routeId in the path: route 7 gives
     * routes/get_stopage/7.json?session_id=4.
     */
    @Keep
    public static void getRouteStopages(@NonNull Context context, @NonNull String baseUrl, @NonNull int routeId,
                                        @NonNull ApiRequestListener listener) {
        FormBody formBody = new FormBody.Builder()
                .build();
        new NetworkRequest((Activity) context, new ApiCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
                listener.result(true, result);
            }

            @Override
            public void onFailure() {
                listener.result(false, null);
            }

            @Override
            public void onFinish() {
            }
        }).execute("routes/get_stopage/" + routeId + ".json?session_id=" + UserInfo.getInstance(context).getSessionId(),
                baseUrl, formBody, true, NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Appends parsed Vehicle entries to the caller's list without clearing it first. The listener
     * gets "" on success or parse failure, and null on transport failure.
     */
    @Keep
    public static void getVehicles(@NonNull Context context, ArrayList<Vehicle> vehicles,
                                   @NonNull ApiRequestListener listener) {
        FormBody formBody = new FormBody.Builder()
                .build();
        NetworkRequest networkRequest = new NetworkRequest((Activity) context, new ApiCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    if (jsonObject.getBoolean("success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            Vehicle vehicle = new Vehicle(jsonObject1.getInt("id"), jsonObject1.getString("vechicle_no"),
                                    jsonObject1.getString("contact_person"), jsonObject1.getString("contact_no"));
                            vehicles.add(vehicle);
                        }
                        listener.result(true, "");
                    } else {
                        listener.result(false, "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.result(false, "");
                }
            }

            @Override
            public void onFailure() {
                listener.result(false, null);
            }

            @Override
            public void onFinish() {
            }
        });
        UserInfo userInfo = UserInfo.getInstance(context);
        networkRequest.execute("vechicles/vehicles.json?session_id=" + userInfo.getSessionId(),
                userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url :
                        userInfo.getServerUrl(), formBody, true,
                NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Fetches a menu's web page URL, choosing the endpoint from menuId and sending menu_id and
     * is_mobile=1 as well.
     */
    @Keep
    public static void getWebViewUrl(@NonNull Context context, int menuId, @NonNull ApiRequestListener listener) {
        FormBody formBody = new FormBody.Builder()
                .build();
        NetworkRequest networkRequest = new NetworkRequest((Activity) context, new ApiCallback() {
            public void onSuccess(@NonNull Object result) {
                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    boolean success = jsonObject.getBoolean("success");
                    listener.result(success, success ? jsonObject.getJSONObject("result").getString("url") : "");
                } catch (Exception e) {
                    listener.result(false, "");
                }
            }

            @Override
            public void onFailure() {
                listener.result(false, null);
            }

            @Override
            public void onFinish() {
            }
        });
        UserInfo userInfo = UserInfo.getInstance(context);
        // Ids 43 to 45 map to webView1 to webView3, and 47 to 60 map to webView4 to webView17. Any
        // other id, 46 included, uses webView/webView?.
        String path = menuId == 43 ? "webView/webView1?"
                : menuId == 44 ? "webView/webView2?"
                : menuId == 45 ? "webView/webView3?"
                : menuId == 47 ? "webView/webView4?"
                : menuId == 48 ? "webView/webView5?"
                : menuId == 49 ? "webView/webView6?"
                : menuId == 50 ? "webView/webView7?"
                : menuId == 51 ? "webView/webView8?"
                : menuId == 52 ? "webView/webView9?"
                : menuId == 53 ? "webView/webView10?"
                : menuId == 54 ? "webView/webView11?"
                : menuId == 55 ? "webView/webView12?"
                : menuId == 56 ? "webView/webView13?"
                : menuId == 57 ? "webView/webView14?"
                : menuId == 58 ? "webView/webView15?"
                : menuId == 59 ? "webView/webView16?" : menuId == 60 ? "webView/webView17?" : "webView/webView?";
        int session_id;
        String params = "&device_type=android";
        if (userInfo.getRoleId() == 5) {
            StudentAttendance currentStudent = StudentCache.getInstance(userInfo).getCurrentStudent();
            session_id = currentStudent.getSessionId();
            params = "&student_session_id=" + currentStudent.getStudentSessionId() + "&student_id=" +
                    currentStudent.getStudentId() + "&class_section_id=" + currentStudent.getClassSectionId() +
                    "&device_type=android";
        } else
            session_id = userInfo.getSessionId();
        networkRequest.execute(path + "role_id=" + userInfo.getRoleId() + "&user_id=" + userInfo.getUserId() +
                        "&session_id=" + session_id + params + "&is_mobile=1&menu_id=" + menuId,
                userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url
                        : userInfo.getServerUrl(), formBody, true,
                NetworkRequest.ApiTarget.APP1);
    }
}
