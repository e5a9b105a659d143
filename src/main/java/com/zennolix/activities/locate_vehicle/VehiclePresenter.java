/*
 * Fetches vehicle positions over three request types and passes each parsed fix to the view's
 * setLocation. A 30-second handler chain calls view.fetchLocation, which picks the request.
 * Failures of the current-location and service-URL requests schedule a poll after one second,
 * while the by-id request never retries. detach() nulls the shared view field, which ends the
 * chain at its next run and makes any pending response return without effect.
 */
package com.zennolix.activities.locate_vehicle;

import android.os.Handler;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.zennolix.networkOperations.NetworkRequest;

import network.ApiCallback;

import user.UserInfo;

import schooldata.SchoolCache;
import schooldata.StudentCache;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.ToastUtils;

public class VehiclePresenter {
  LocateVehicleView view;
  /**
   * new Handler() binds to the constructing thread's looper, which is the main thread when
   * LocateVehicle builds this in onCreate.
   */
  Handler handler;

  VehiclePresenter(LocateVehicleView view) {
    this.view = view;
    this.handler = new Handler();
    // first location poll after 30 seconds
    handler.postDelayed(pollRunnable, 30000);
  }

  /**
   * Polls every 30 seconds while the view is attached; onFailure also posts a poll one second after
   * a failed request. Each run replaces any other queued run with its next post, so one chain remains.
   */
  Runnable pollRunnable = new Runnable() {
    @Override
    public void run() {
      // Returning before re-posting is what ends the poll chain after detach.
      if (view == null) return;
      view.fetchLocation();
      handler.removeCallbacks(this);
      handler.postDelayed(this, 30000);
    }
  };


  /**
   * Both role branches call the same current_location_for_parent path: role id 4 uses the user's
   * own id, other roles use the id of the current student from StudentCache.
   */
  void loadCurrentLocation() {
    if (view == null) return;
    FormBody requestBody = new FormBody.Builder().build();

    ApiCallback apiCallback = new ApiCallback() {
      @Override
      public void onStart() {

      }

      @Override
      public void onFailure() {
        handler.postDelayed(pollRunnable, 1000);
      }

      @Override
      public void onSuccess(Object resultResponse) {
        try {
          if (view == null) return;
          JSONObject responseJson = new JSONObject((String) resultResponse);
          if (responseJson.getBoolean("success")) {
            JSONObject jsonObject = responseJson.getJSONObject("result");
            // getInt throws when gps_bearing is absent; the catch below then drops the whole fix.
            view.setLocation(new LatLng(jsonObject.getDouble("latitude"), jsonObject.getDouble("logitude")), jsonObject.getInt("gps_bearing"));
            if (jsonObject.has("createdDate")) {
              view.setSubTitle("Last update: " + jsonObject.getString("createdDate"));
            }
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    };

    StringBuilder urlBuilder = new StringBuilder();
    UserInfo userInfo = view.getActivity().userInfo;
    if (userInfo.getRoleId() == 4) {
      urlBuilder.append("locations/current_location_for_parent/").append(userInfo.getUserId());
    } else {
      urlBuilder.append("locations/current_location_for_parent/")
          .append(StudentCache.getInstance(userInfo).getCurrentStudent().getId());
    }
    urlBuilder.append("?session_id=");
    urlBuilder.append(userInfo.getSessionId());

    new NetworkRequest(view.getActivity(), apiCallback)
        .execute(urlBuilder.toString(), view.getActivity().userInfo.getSchoolCode(), requestBody, true, NetworkRequest.ApiTarget.APP1);
  }


  /**
   * Parses a different response shape for each service status. Status 2 matches VehicleName
   * case-insensitively against the "data" array, and the first match wins. Status 3 needs a true
   * "status" before it reads "data". Any other status reads the first locationField entry, but
   * only when resultField is SUCCESS. Every fix from these services is sent with bearing 0.
   */
  void loadVehicleLocation(String service_url, int get_service_status, String vehicle_name) {
    if (view == null) return;
    FormBody requestBody = new FormBody.Builder().build();

    ApiCallback apiCallback = new ApiCallback() {
      @Override
      public void onStart() {

      }

      @Override
      public void onFailure() {
        handler.postDelayed(pollRunnable, 1000);
      }

      @Override
      public void onSuccess(Object resultResponse) {
        try {
          if (view == null) return;
          JSONObject responseJson = new JSONObject((String) resultResponse);
          if (get_service_status == 2) {
            if (TextUtils.isEmpty(vehicle_name)) {
              ToastUtils.showToast(view.getActivity(), "Vehicle name not configured.");
              return;
            }
            // optInt yields 0 when totalRecords is missing, so that case reports that no vehicle
            // data was found.
            if (responseJson.optInt("totalRecords") > 0) {
              JSONArray jsonArray = responseJson.getJSONArray("data");
              JSONObject jsonObject;
              for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                if (vehicle_name.equalsIgnoreCase(jsonObject.getString("VehicleName"))) {
                  view.setLocation(new LatLng(jsonObject.getDouble("Latitude"), jsonObject.getDouble("Longitude")), 0);
                  break;
                }
              }
            } else {
              ToastUtils.showToast(view.getActivity(), "Vehicle data not found.");
            }
          } else if (get_service_status == 3) {
            if (!responseJson.getBoolean("status")) return;
            JSONObject jsonObject = responseJson.getJSONObject("data");
            view.setLocation(new LatLng(jsonObject.getDouble("latitude"), jsonObject.getDouble("longitude")), 0);
          } else {
            JSONObject jsonObject = responseJson.getJSONObject("WS_LocationDataByDeviceNameResult");
            if (!jsonObject.getString("resultField").equalsIgnoreCase("SUCCESS"))
              return;
            jsonObject = jsonObject.getJSONArray("locationField").getJSONObject(0);
            view.setLocation(new LatLng(jsonObject.getDouble("latitudeField"), jsonObject.getDouble("longitudeField")), 0);
          }
        } catch (JSONException e) {
          e.printStackTrace();
          // Unlike the other loaders, a parse error here is shown to the user on the locate
          // layout.
          ToastUtils.showMessage(view.getLocateLayout(), "" + e.getMessage());
        }
      }
    };


    new NetworkRequest(view.getActivity(), apiCallback).execute(service_url, view.getActivity().userInfo.getSchoolCode(), requestBody, get_service_status != 3, NetworkRequest.ApiTarget.TINYURL);
  }

  /**
   * A failed request does nothing here; the next fetch comes only from the 30-second poll.
   */
  public void loadVehicleById(int vehicleId) {
    FormBody requestBody = new FormBody.Builder().build();

    ApiCallback apiCallback = new ApiCallback() {
      @Override
      public void onStart() {
      }

      @Override
      public void onFailure() {
      }

      @Override
      public void onSuccess(Object resultResponse) {
        if (view == null) return;
        try {
          JSONObject jsonObject = new JSONObject((String) resultResponse);
          // Either condition lets parsing proceed; a missing result or createdDate throws inside
          // the try and leaves the map unchanged.
          if (jsonObject.getBoolean("success") || !jsonObject.isNull("result")) {
            jsonObject = jsonObject.getJSONObject("result");
            view.setLocation(new LatLng(jsonObject.getDouble("latitude"), jsonObject.getDouble("logitude")), jsonObject.optInt("gps_bearing", 0));
            view.setSubTitle("Last update: " + jsonObject.getString("createdDate"));
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    };

    StringBuilder stringBuilder = new StringBuilder();
    UserInfo userInfo = view.getActivity().userInfo;
    stringBuilder.append("vechicles/vehicleLocation?vehicle_id=").append(vehicleId);
    // User type 100 takes the base URL of the current school in SchoolCache instead of the
    // user's.
    new NetworkRequest(view.getActivity(), apiCallback)
        .execute(stringBuilder.toString(), userInfo.getRoleId() == 100 ?
            SchoolCache.getInstance(userInfo).getCurrentSchool().url : userInfo.getSchoolCode(), requestBody, true, NetworkRequest.ApiTarget.APP1);
  }

  /**
   * Queued handler posts are not removed; they run once more and stop at the null check.
   */
  void detach() {
    view = null;
  }
}
