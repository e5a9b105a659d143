/*
 * Fetches the user's leave requests and submits new ones over the network, making every UI change
 * through a LeaveView. loadLeaves parses the server's JSON into a fresh list and copies it into
 * the view's list, then rebuilds or refreshes the adapter. submit posts a form and, on success,
 * adds a local Pending entry at the top. Callbacks run after the request completes, so each one
 * first checks that view is still set; detach clears it when the view is destroyed.
 */
package leave;

import com.zennolix.ho.R;
import com.zennolix.models.LeaveRequest;
import com.zennolix.networkOperations.ApiRequest;
import com.zennolix.networkOperations.NetworkRequest;

import network.ApiCallback;
import user.UserInfo;
import app.util.ToastUtils;
import schooldata.StudentCache;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class LeavePresenter {
    LeaveView view;

    LeavePresenter(LeaveView view) {
        this.view = view;
    }

    void loadLeaves() {
        if (view == null) {
            return;
        }
        // Read once, so the response handler undoes exactly what was started here: either the
        // refresh spinner or the loadingBar shown just below.
        final boolean refreshing = view.getSwipeRefreshLayout().isRefreshing();
        if (!refreshing) {
            view.showProgress(true);
        }

        ApiRequest.getLeaves(view.getHomeScreen(),view.getHomeScreen().userInfo, new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean success, Object result) {
                if (view == null) {
                    return;
                }


                if (refreshing) {
                    view.getSwipeRefreshLayout().setRefreshing(false);
                } else {
                    view.hideProgress(true);
                }


                try {
                    if (success) {
                        // A response counts only when the request succeeded and its JSON field
                        // success is true. Otherwise the server's message is shown, or
                        // internet_error for a failed request.
                        JSONObject resultObj = new JSONObject((String) result);
                        if (resultObj.getBoolean("success")) {
                            JSONArray leavesArray = resultObj.getJSONArray("result");
                            ArrayList<LeaveRequest> parsedLeaves = new ArrayList<>();
                            for (int i = 0; i < leavesArray.length(); i++) {
                                JSONObject leavesObj = leavesArray.getJSONObject(i);
                                LeaveRequest leaveRequest = new LeaveRequest();
                                leaveRequest.setDate(leavesObj.getString("date"));
                                leaveRequest.setStatus(leavesObj.getString("leave_status"));
                                leaveRequest.setReason(leavesObj.getString("reason"));
                                // getString throws on a missing key. The catch below then ends the
                                // update and the old entries stay in the list.
                                leaveRequest.adminReason = leavesObj.getString("admin_reason");
                                parsedLeaves.add(leaveRequest);
                            }
                            // The list is cleared and refilled in place because the fragment holds
                            // this same object.
                            view.getLeaves().clear();
                            view.getLeaves().addAll(parsedLeaves);


                            // After a pull-to-refresh the existing adapter is notified; otherwise
                            // setAdapter builds a new one.
                            if (refreshing) {
                                view.notifyAdapter();
                            } else {
                                view.setAdapter();
                            }
                        }else {
                            ToastUtils.showMessage(view.getRootView(),resultObj.getString("message"));
                        }


                    } else {
                        ToastUtils.showMessage(view.getRootView(), R.string.internet_error);
                    }
                } catch (Exception e) {
                    // Invalid JSON, a missing key or a non-string result ends up here and is
                    // reported as an internet error.
                    e.printStackTrace();
                    ToastUtils.showMessage(view.getRootView(), R.string.internet_error);
                }

            }
        });
    }

    void submit() {
        if (view == null) {
            return;
        }
        // false selects the submit progress bar. The bar and disableEvents are both undone in
        // onFinish.
        view.showProgress(false);
        view.getHomeScreen().disableEvents();
        FormBody.Builder builder = new FormBody.Builder();
        // The field values are copied into finals now, because onSuccess empties the form with
        // clearFields before it builds the local entry from them.
        final String startDate = view.getStartDate();
        final String endDate = view.getEndDate();
        final String reason = view.getReason();
        UserInfo userInfo = view.getHomeScreen().userInfo;
        // For role 5 the leave is applied for the current student.
        builder.add("user_id", "" + (userInfo.getRoleId() == 5 ? StudentCache.getInstance(userInfo).getCurrentStudent().getId() : userInfo.getUserId()));
        builder.add("role_id", "" + userInfo.getRoleId());
        builder.add("start_date", startDate);
        builder.add("end_date", endDate);
        builder.add("reason", reason);
        builder.add("is_full_day", view.getLeaveType());
        builder.add("session_id", "" + userInfo.getSessionId());
        FormBody body = builder.build();
        new NetworkRequest(view.getHomeScreen(), new ApiCallback() {
            @Override
            public void onFinish() {
                if (view == null) {
                    return;
                }
                view.hideProgress(false);
                view.getHomeScreen().enableEvents();
            }

            @Override
            public void onFailure() {
                if (view == null) {
                    return;
                }
                ToastUtils.showMessage(view.getRootView(), R.string.internet_error);
            }

            @Override
            public void onSuccess(Object result) {
                try {
                    if (view == null) {
                        return;
                    }
                    JSONObject resultObj = new JSONObject((String) result);
                    if (resultObj.getBoolean("success")) {
                        view.clearFields();
                        LeaveRequest leaveRequest = new LeaveRequest();
                        // The local entry joins start and end with a hyphen, which gives 21
                        // characters for two yyyy-MM-dd dates. It has status Pending and no admin
                        // reason.
                        leaveRequest.setDate(startDate+"-"+endDate);
                        leaveRequest.setStatus("Pending");
                        leaveRequest.setReason(reason);
                        view.addLeave(leaveRequest);
                    } else {
                        ToastUtils.showMessage(view.getRootView(),resultObj.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showMessage(view.getRootView(), R.string.internet_error);
                }

            }
        }).execute("attendances/leave_apply.json", view.getHomeScreen().userInfo.getServerUrl(), body,false, NetworkRequest.ApiTarget.APP1);

    }

    /**
     * Every callback checks view first, so responses that arrive after this call change nothing.
     */
    void detach() {
        view = null;
    }

}
