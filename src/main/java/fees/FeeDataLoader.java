/*
 * Loads fee data for a user-fee screen through ApiRequest and writes the parsed results into lists
 * that the UserFeeView owns. The constructor fetches the month list. loadUsersFees fetches fee
 * rows for the view's term year and selected month. addRemarks posts a remark form and shows the
 * server's message as a toast. Every response callback checks the shared view field first, so
 * after detach() a response that arrives late changes nothing.
 */
package fees;

import android.view.View;

import com.zennolix.ho.R;
import com.zennolix.models.Specification;
import com.zennolix.networkOperations.ApiRequest;
import app.util.ToastUtils;
import network.NetworkUtils;
import user.UserInfo;

import java.util.HashMap;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeeDataLoader {

    /**
     * The screen these results are written to; it is set to null by detach(), and each callback
     * and loadUsersFees stop early when it is null.
     */
    UserFeeView view;

    public FeeDataLoader(UserFeeView view) {
        this.view = view;

        // Months are requested only if a connection exists when the loader is built; nothing here
        // requests them again later.
        if (NetworkUtils.isConnected(view.getHomeActivity())) {

            loadFeeMonths();
        }
    }

    private void loadFeeMonths() {
        ApiRequest.getFeeMonths(view.getHomeActivity(), view.getHomeActivity().userInfo, new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean save, Object value) {
                // The activity may have detached while the request was in flight.
                if (view == null) return;
                if (save) {
                    try {
                        // If the value is not a String or not JSON, the catch below swallows the
                        // error before the list is touched, so the old months stay.
                        JSONObject jsonObject = new JSONObject((String) value);
                        // Clears the months before appending, so each response replaces the
                        // existing list.
                        view.getMonths().clear();
                        // If "success" is false, the list stays cleared and empty; if "success" is
                        // missing, the JSONException is thrown after the clear, which also leaves
                        // it empty.
                        if (jsonObject.getBoolean("success")) {
                            JSONArray result = jsonObject.getJSONArray("result");
                            for (int idx = 0; idx < result.length(); idx++) {
                                view.getMonths().add(result.getString(idx));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void addRemarks(String studentSessionId, String mobileNo, String remarks) {
        FormBody.Builder formBody = new FormBody.Builder();

        formBody.add("student_session_id", studentSessionId);
        formBody.add("mobile_no", mobileNo);
        formBody.add("remarks", remarks);
        // The three user fields are turned into text by concatenating them with an empty string,
        // because FormBody only takes strings.
        formBody.add("user_id", "" + view.getHomeActivity().userInfo.getUserId());
        formBody.add("role_id", "" + view.getHomeActivity().userInfo.getRoleId());
        formBody.add("session_id", "" + view.getHomeActivity().userInfo.getSessionId());

        ApiRequest.addFeeRemarks(view.getHomeActivity(), formBody, new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean save, Object value) {
                if (view == null) return;
                if (save) {
                    try {
                        JSONObject jsonObject = new JSONObject(value.toString());

                        ToastUtils.showMessage(view.getRootView(), jsonObject.getString("message"));
                        // Returning here keeps the generic error toast below from also showing
                        // after the server message.
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached when save is false, or when the body is not JSON or has no "message"
                // key.
                ToastUtils.showMessage(view.getRootView(), R.string.internet_error);
            }
        });
    }

    /**
     * Turns the refresh spinner on and requests fees for the current session, term year and month;
     * the callback turns the spinner off before parsing, so it stops on every outcome.
     */
    public void loadUsersFees() {
        if (view == null) return;
        view.getSwipeRefreshLayout().setRefreshing(true);

        UserInfo info = view.getHomeActivity().userInfo;
        Specification specification = view.getSpecification();

        ApiRequest.getUsersFeeList(view.getHomeActivity(), info.getServerUrl(), info.getSessionId(), specification.getTermYear(), view.getMonth(), new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean save, Object value) {
                if (view == null) return;
                view.getSwipeRefreshLayout().setRefreshing(false);
                if (save) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) value);
                        // Clearing before the success check means a failed response empties the
                        // list instead of leaving stale rows.
                        view.getUserFees().clear();
                        if (jsonObject.getBoolean("success")) {
                            JSONArray result = jsonObject.getJSONArray("result");
                            for (int idx = 0; idx < result.length(); idx++) {
                                JSONObject object = result.getJSONObject(idx);
                                HashMap<String, String> map = new HashMap<>();
                                map.put("roll_no", object.getString("roll_no"));
                                // student_session_id and both mobile numbers may be absent and
                                // default to ""; a missing required key such as "paid" throws,
                                // stops the loop partway and shows the error toast.
                                map.put("student_session_id", object.optString("student_session_id", ""));
                                map.put("pay_mon", object.getString("pay_mon"));
                                map.put("student_name", object.getString("student_name"));
                                map.put("father_name", object.getString("father_name"));
                                map.put("m_mobile_no", object.optString("m_mobile_no", ""));
                                map.put("f_mobile_no", object.optString("f_mobile_no", ""));
                                map.put("paid", object.getString("paid"));
                                map.put("total_amount", object.getString("total_amount"));
                                map.put("balance", object.getString("balance"));
                                view.getUserFees().add(map);
                            }
                            // The adapter is notified only after every row has parsed.
                            view.notifyAdapter();
                        } else {
                            ToastUtils.showMessage(view.getRootView(), jsonObject.getString("message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showMessage(view.getRootView(), R.string.internet_error);
                    }
                }
                // Runs on every path; if save was false the list was not cleared, so visibility
                // reflects the previous rows.
                view.setNoRecordVisibility(view.getUserFees().isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Only null checks guard the callbacks, so detach must be called before the view goes away.
     */
    public void detach() {
        // Callbacks after this point do nothing.
        view = null;
    }

}
