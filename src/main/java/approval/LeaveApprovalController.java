/*
 * Sends an approve or reject decision for one leave request and loads pages of requests awaiting
 * approval, working on a view that implements ApprovalListView. Both methods read and change that
 * view's data list: loadLeaves fills it from the server response, and updateLeaveStatus marks one
 * row and removes it a second later. loadLeaves keeps the view's loading flag true from the call
 * until its result arrives. updateLeaveStatus disables home screen events from the call until
 * onFinish.
 */
package approval;

import android.view.View;

import com.zennolix.ho.R;
import com.zennolix.models.Approval;
import com.zennolix.networkOperations.ApiRequest;
import com.zennolix.networkOperations.NetworkRequest;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import network.ApiCallback;

import schooldata.SchoolCache;

import user.UserInfo;

import app.util.ToastUtils;

public class LeaveApprovalController {

    /**
     * When this is null, both methods return at once and their callbacks stop before touching the
     * view.
     */
    ApprovalListView fragment;

    public LeaveApprovalController(ApprovalListView approvalCeoFragment) {
        this.fragment = approvalCeoFragment;
    }

    /**
     * view is shown while the request runs and hidden in onFinish. position must index the view's
     * data list at the time of the call.
     */
    public void updateLeaveStatus(final View view, final int position, final int status, final String reason) {
        if (fragment == null)
            return;

        view.setVisibility(View.VISIBLE);
        final Approval approval = fragment.getDataList().get(position);
        fragment.getHomeScreen().disableEvents();
        UserInfo userInfo = fragment.getHomeScreen().userInfo;

        FormBody.Builder builder = new FormBody.Builder();
        // The fields come from the loaded row: user_id from approverId (parsed from "user_id"),
        // master_id from requestId ("id") and role_id from statusCode ("role_id").
        builder.add("user_id", approval.approverId + "");
        builder.add("master_id", approval.requestId + "");
        builder.add("ceo_id", userInfo.getUserId() + "");
        builder.add("role_id", approval.statusCode + "");
        // status is sent as given; onSuccess treats 1 as approved and any other value as rejected.
        builder.add("status", status + "");
        builder.add("reason", reason);

        FormBody body = builder.build();

        NetworkRequest networkRequest = new NetworkRequest(fragment.getHomeScreen(), new ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                if (fragment == null)
                    return;
                try {
                    final JSONObject jsonObject = new JSONObject((String) object);
                    if (jsonObject.getBoolean("success")) {
                        // result = approved/rejected
                        fragment.getDataList().get(position).remarks = status == 1 ? "Approved" : "Rejected";
                        fragment.notifyItemChanged(position);
                        // The row keeps its new remark on screen for 1000 ms before it is removed.
                        // The row is removed by the item captured when the call was made, so a
                        // shifted or cleared list does not remove a different row.
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fragment.getDataList().remove(approval);
                                fragment.notityChangedAdapter();
                                fragment.setNoRecordVisibility(fragment.getDataList().size() < 1 ? View.VISIBLE : View.GONE);
                            }
                        }, 1000);
                    } else {
                        // A false success leaves the row in place and shows the server's message.
                        ToastUtils.showMessage(fragment.getRootView(), jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showMessage(fragment.getRootView(), R.string.internet_error);
                }
            }

            @Override
            public void onFailure() {
                ToastUtils.showMessage(fragment.getRootView(), R.string.internet_error);
            }

            @Override
            public void onFinish() {
                // Runs after both success and failure, so events are re-enabled and the indicator
                // is hidden either way.
                fragment.getHomeScreen().enableEvents();
                view.setVisibility(View.GONE);
            }
        });
        // Role 100 sends the request to the current school's url from SchoolCache; any other role
        // uses the user's school code.
        networkRequest.execute("v1/leaves/leave_approve.json", userInfo.getRoleId() == 100 ?
                SchoolCache.getInstance(userInfo).getCurrentSchool().url : userInfo.getSchoolCode(), body, false, NetworkRequest.ApiTarget.APP1);
    }


    /**
     * Loads leave requests awaiting approval
     *
     * @param isLoadMore true if need to load more data
     */
    public void loadLeaves(final boolean isLoadMore, final int selectedSchoolId) {
        if (fragment == null)
            return;
        fragment.setLoading(true);
        String lastRecordId = "";
        // Load-more needs a non-empty list. The cursor is the last row's approverName, which holds
        // that row's created_date, and an empty list makes get(-1) throw.
        if (isLoadMore) {
            lastRecordId = fragment.getDataList().get(fragment.getDataList().size() - 1).approverName;
            fragment.showBottomLoader();
        }
        ApiRequest.getLeavesForApproval(fragment.getHomeScreen(), selectedSchoolId, fragment.getHomeScreen().userInfo, lastRecordId, new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean isSuccess, Object object) {
                if (fragment == null)
                    return;
                // process result
                if (isSuccess) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) object);
                        if (jsonObject.getBoolean("success")) {
                            jsonObject = jsonObject.getJSONObject("result");
                            fragment.setTotalPage(jsonObject.getInt("no_of_pages"));
                            Approval approval;
                            JSONObject leave;
                            JSONArray jsonArray = jsonObject.getJSONArray("leaves");
                            // Rows are replaced only while the pull-to-refresh spinner shows;
                            // otherwise the new rows are appended, as load-more needs.
                            if (fragment.getSwipeRefreshLayout().isRefreshing()) {
                                fragment.clearData();
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                leave = jsonArray.getJSONObject(i);
                                approval = new Approval();
                                approval.requestId = leave.getInt("id");
                                approval.requesterName = leave.getString("name");
                                // Server keys are stored in fields with other names: "reason" goes
                                // to decisionDate, "apply_date" to reason and "created_date" to
                                // approverName, which loadLeaves later reads as the load-more
                                // cursor.
                                approval.decisionDate = leave.getString("reason").trim();
                                approval.requestDate = leave.getString("leave_request_for");
                                approval.statusCode = leave.getInt("role_id");
                                approval.approverId = leave.getInt("user_id");
                                // optString gives an empty string when leave_status is missing,
                                // while a missing required key throws and ends parsing for the
                                // whole page.
                                approval.remarks = leave.optString("leave_status");
                                approval.reason = leave.getString("apply_date");
                                approval.approverName = leave.getString("created_date");
                                fragment.getDataList().add(approval);
                            }
                            fragment.notityChangedAdapter();
                        } else {
                            ToastUtils.showMessage(fragment.getRootView(), jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.showMessage(fragment.getRootView(), R.string.internet_error);
                    }
                }
                // These steps also run when the request or parsing failed, so the loading flag,
                // the empty view and the loader for this kind of load are reset. A failed request
                // shows no message.
                fragment.setLoading(false);
                fragment.setNoRecordVisibility(fragment.getDataList().size() < 1 ? View.VISIBLE : View.GONE);
                if (isLoadMore)
                    fragment.hideBottomLoader();
                else
                    fragment.getSwipeRefreshLayout().setRefreshing(false);
            }
        });
    }
}
