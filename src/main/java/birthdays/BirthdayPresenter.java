/*
 * Loads student birthdays from the server for a BirthdayView, optionally limited to a date range,
 * and writes them into the view's own list. loadBirthdays posts the user, role and session ids;
 * its reply callback stops the refresh spinner, rebuilds the list as maps of name, class_section
 * and dob, and asks the view to redraw. detach clears the view so replies that arrive after the
 * fragment's view is gone do nothing.
 */
package birthdays;

import android.text.TextUtils;

import network.ApiCallback;
import user.UserInfo;
import app.util.ToastUtils;

import com.zennolix.networkOperations.NetworkRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import schooldata.SchoolCache;

public class BirthdayPresenter {
    /**
     * Null after detach; loadBirthdays and both reply callbacks check it before use.
     */
    private BirthdayView view;

    public BirthdayPresenter(BirthdayView view) {
        this.view = view;
    }

    public void loadBirthdays(final String dateRange) {
        if (view == null) {
            return;
        }
        // The spinner is stopped again by whichever callback runs.
        view.getRefreshLayout().setRefreshing(true);

        FormBody.Builder formBuilder = new FormBody.Builder();
        UserInfo userInfo = view.getHomeScreen().userInfo;
        formBuilder.add("user_id", userInfo.getUserId() + "");
        formBuilder.add("role_id", userInfo.getRoleId() + "");
        formBuilder.add("session_id", userInfo.getSessionId() + "");
        // An empty range sends no date_range field, which asks for the unfiltered list.
        if (!TextUtils.isEmpty(dateRange)) {
            formBuilder.add("date_range", dateRange);
        }

        FormBody formBody = formBuilder.build();
        NetworkRequest networkRequest = new NetworkRequest(view.getHomeScreen(), new ApiCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailure() {
                if (view == null) {
                    return;
                }
                view.getRefreshLayout().setRefreshing(false);

            }

            @Override
            public void onSuccess(Object result) {
                try {
                    if (view == null) {
                        return;
                    }
                    view.getRefreshLayout().setRefreshing(false);
                    // The reply is a JSON string whose success flag selects between a result array
                    // and a message.
                    JSONObject loginUserObj = new JSONObject((String) result);
                    if (loginUserObj.getBoolean("success")) {
                        JSONArray resultArray = loginUserObj.getJSONArray("result");
                        ArrayList<HashMap<String, String>> almanacUpdatesArrayList = view.getBirthdayList();
                        // Cleared in place because the fragment and its adapter hold this same
                        // list object.
                        almanacUpdatesArrayList.clear();
                        for (int i = 0; i < resultArray.length(); i++) {
                            JSONObject almanacUpdateObj = resultArray.getJSONObject(i);
                            HashMap<String, String> almanacUpdatesDataMap = new HashMap<String, String>();
                            // A null last_name gives just the first name; otherwise the name is
                            // "first last".
                            almanacUpdatesDataMap.put("name", !almanacUpdateObj.isNull("last_name") ? almanacUpdateObj.getString("first_name") + " " + almanacUpdateObj.getString("last_name") : almanacUpdateObj.getString("first_name"));
                            almanacUpdatesDataMap.put("class_section", almanacUpdateObj.getString("class_section"));
                            almanacUpdatesDataMap.put("dob", almanacUpdateObj.optString("dob".toUpperCase(Locale.ENGLISH), ""));
                            almanacUpdatesArrayList.add(almanacUpdatesDataMap);
                        }
                        view.notifyAdapter();
                    } else {
                        ToastUtils.showMessage(view.getRootView(), loginUserObj.getString("message"));
                    }
                } catch (JSONException e) {
                    // A parse error leaves the list as far as it was rebuilt and skips the redraw.
                    e.printStackTrace();
                }

            }
        });
        // Role 100 works across schools, so the currently selected school is used
        String school_code = userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().schoolCode : userInfo.getSchoolCode();
        networkRequest.execute("users/studentBirthdays", school_code, formBody, false, NetworkRequest.ApiTarget.APP1);

    }

    /**
     * Called from the fragment's onDestroyView and onDestroy.
     */
    public void detach() {
        view = null;
    }
}
