/*
 * Presenter for an attendance screen that sends three requests through NetworkRequest and passes
 * the results back to a LocationAttendanceView. submitAttendance posts a present mark with the
 * current date, time and image URL. getLocation fetches a reference location and radius, and falls
 * back to the view's own location updates when that fails. getMyAttedance loads yearly
 * percentages. The view reference is shared state: onDestory clears it, and every callback checks
 * it first.
 */
package com.zennolix.activities.taking_attendace;

import android.location.Location;

import androidx.annotation.Keep;

import network.ApiCallback;

import com.zennolix.ho.R;
import com.zennolix.networkOperations.NetworkRequest;

import java.text.SimpleDateFormat;
import java.util.Locale;

import user.UserInfo;

import okhttp3.FormBody;

import org.json.JSONObject;

import app.util.ToastUtils;

@Keep
public class MyAttendancePresenter {

    /**
     * Every method and callback tests this for null before use, because requests can still
     * complete after onDestory has cleared it.
     */
    LocationAttendanceView myAttendanceView;

    MyAttendancePresenter(LocationAttendanceView myAttendanceView) {
        this.myAttendanceView = myAttendanceView;
    }

    @Keep
    void onDestory() {
        // Once this is null, late callbacks return early instead of touching a destroyed screen.
        myAttendanceView = null;
    }

    /**
     * The int argument is sent unchanged as the "status" form field.
     */
    @Keep
    void submitAttendance(String image_url, int latLng) {
        if (myAttendanceView == null) return;
        myAttendanceView.showProgress();

        final FormBody.Builder builder = new FormBody.Builder();

        final String url = "principal/attendances/take_attendance";

        // Locale.ENGLISH keeps the digits ASCII on any device locale, so 2:05 pm becomes "14:05".
        // Date and time come from two separate clock reads.
        builder.add("attendence_date", new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(System.currentTimeMillis()));
        builder.add("attendance_time", new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(System.currentTimeMillis()));
        builder.add("attendance_status", "P");

        builder.add("session_id", "" + myAttendanceView.getActivity().userInfo.getSessionId());

        builder.add("status", "" + latLng);
        builder.add("user_id", "" + myAttendanceView.getActivity().userInfo.getUserId());
        builder.add("image_url", image_url);
        // Shared fields are appended after the attendance-specific ones, so the posted form
        // carries both sets.
        NetworkRequest.addCommonFields(myAttendanceView.getActivity(), builder, myAttendanceView.getActivity().userInfo);

        FormBody body = builder.build();

        NetworkRequest networkRequest = new NetworkRequest(myAttendanceView.getActivity(), new ApiCallback() {
            @Override
            public void onFailure() {
                if (myAttendanceView == null) return;
                ToastUtils.showToast(myAttendanceView.getActivity(), R.string.internet_error);
            }

            @Override
            public void onSuccess(Object result) {
                if (myAttendanceView == null) return;
                try {
                    JSONObject object = new JSONObject((String) result);
                    // A body that is not JSON, or that lacks "success", throws into the catch,
                    // which shows the generic internet error toast.
                    if (object.getBoolean("success")) {
                        myAttendanceView.showLocationError();
                    } else
                        ToastUtils.showToast(myAttendanceView.getActivity(), object.getString("message"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ToastUtils.showToast(myAttendanceView.getActivity(), R.string.internet_error);
                }
            }

            @Override
            public void onFinish() {
                if (myAttendanceView == null) return;
                // Progress is hidden only here, so it depends on the request calling onFinish.
                myAttendanceView.hideProgress();
            }
        });
        networkRequest.execute(url, myAttendanceView.getActivity().userInfo.getServerUrl(), body, false, NetworkRequest.ApiTarget.APP1);
    }

    @Keep
    void getLocation() {
        if (myAttendanceView == null) return;

        final FormBody.Builder builder = new FormBody.Builder();

        // The body is empty because the identifying values travel in the query string.
        FormBody body = builder.build();

        final UserInfo userinfo = myAttendanceView.getActivity().userInfo;
        // For example, user 7 in session 3 gives
        // "principal/attendances/latlng?user_id=7&session_id=3".
        final String url = "principal/attendances/latlng?user_id=" + userinfo.getUserId() + "&session_id=" + userinfo.getSessionId();
        NetworkRequest networkRequest = new NetworkRequest(myAttendanceView.getActivity(), new ApiCallback() {
            @Override
            public void onFailure() {
                if (myAttendanceView == null) return;
                // A failed request, a false "success" flag and a parse error all end in
                // startLocationUpdates, so the screen always has a location source.
                myAttendanceView.startLocationUpdates();
            }

            @Override
            public void onSuccess(Object result) {
                if (myAttendanceView == null) return;
                try {
                    JSONObject object = new JSONObject((String) result);
                    if (object.getBoolean("success")) {
                        JSONObject jsonObject = object.getJSONObject("result");

                        Location location = new Location("gps");
                        location.setLatitude(jsonObject.getDouble("lat"));
                        location.setLongitude(jsonObject.getDouble("lng"));

                        // optInt yields 0 when "accuracy" or "distance" is missing, whereas a
                        // missing "lat" or "lng" throws into the catch.
                        int accuracy = jsonObject.optInt("accuracy");
                        int radius = jsonObject.optInt("distance");
                        // The location is handed over before the radius values.
                        myAttendanceView.onLocationReceived(location);
                        myAttendanceView.setLocationRadius(accuracy, radius);
                    } else {
                        myAttendanceView.startLocationUpdates();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    myAttendanceView.startLocationUpdates();
                }
            }

            @Override
            public void onFinish() {

            }
        });
        networkRequest.execute(url, userinfo.getServerUrl(), body, true, NetworkRequest.ApiTarget.APP1);
    }

    @Keep
    void getMyAttedance() {

        if (myAttendanceView == null) return;

        final FormBody.Builder builder = new FormBody.Builder();

        FormBody body = builder.build();

        final UserInfo userinfo = myAttendanceView.getActivity().userInfo;
        // For example, user 7 in session 3 gives "principal/attendances/7?session_id=3".
        final String url = "principal/attendances/" + userinfo.getUserId() + "?session_id=" + myAttendanceView.getActivity().userInfo.getSessionId();

        NetworkRequest networkRequest = new NetworkRequest(myAttendanceView.getActivity(), new ApiCallback() {
            // A network failure here shows nothing and leaves the current figures on screen.
            @Override
            public void onFailure() {

            }

            @Override
            public void onSuccess(Object result) {
                if (myAttendanceView == null) return;
                try {
                    JSONObject object = new JSONObject((String) result);
                    if (object.getBoolean("success")) {
                        JSONObject jsonObject = object.getJSONObject("result").getJSONObject("yearly_report");
                        // All four fields sit under result.yearly_report. A missing one throws,
                        // and the exception is only logged, so the view is not updated.
                        myAttendanceView.markAttendance(
                                jsonObject.getInt("p_percentage"),
                                jsonObject.getInt("a_percentage"),
                                jsonObject.getInt("l_percentage"), jsonObject.getString("session_name"));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFinish() {

            }
        });
        networkRequest.execute(url, userinfo.getServerUrl(), body, true, NetworkRequest.ApiTarget.APP1);

    }
}
