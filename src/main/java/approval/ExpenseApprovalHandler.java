/*
 * Approves or rejects expense requests and pages them into the data list of an ApprovalListView.
 * changeStatus posts a decision for the row at a given position, labels the row, and then removes
 * it after 500 ms. loadExpenseRequests fetches one page at a time, using the last row's creation
 * time as the cursor, and either appends the page or, during a swipe refresh, replaces the list.
 * The list owned by listView is the state shared by both flows.
 */
package approval;

import android.view.View;

import com.zennolix.ho.R;
import com.zennolix.models.Approval;
import com.zennolix.networkOperations.ApiRequest;
import com.zennolix.networkOperations.NetworkRequest;

import schooldata.SchoolCache;
import network.ApiCallback;
import user.UserInfo;
import app.util.ToastUtils;
import app.util.ViewUtils2;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpenseApprovalHandler {
    /**
     * Set only by the constructor; the entry points and most callbacks still guard against null.
     */
    ApprovalListView listView;

    public ExpenseApprovalHandler(ApprovalListView listView) {
        this.listView = listView;
    }

    /**
     * position indexes the list on success, so the list must stay unchanged while the request
     * runs; 500 ms later the row is removed by its item. Status 1 shows Approved; anything else
     * shows Rejected.
     */
    public void changeStatus(final View v, final int position, final int status, String remarks) {
        // With no list view, the call does nothing and v is not shown.
        if (listView == null) return;
        v.setVisibility(View.VISIBLE);

        // Keeps the object so the delayed removal finds it by identity instead of by its possibly
        // shifted index.
        final Approval leave_request = listView.getDataList().get(position);
        // Paired with enableEvents in onFinish.
        listView.getHomeScreen().disableEvents();

        UserInfo userInfo = listView.getHomeScreen().userInfo;

        FormBody.Builder bodyBuilder = new FormBody.Builder();
        // The id sent is the requestId read from the row's id in loadExpenseRequests.
        bodyBuilder.add("expense_request_id", "" + leave_request.requestId);
        bodyBuilder.add("approved_by", "" + userInfo.getUserId());
        bodyBuilder.add("status", "" + status);
        bodyBuilder.add("reason", remarks);
        FormBody requestBody = bodyBuilder.build();
        NetworkRequest networkRequest = new NetworkRequest(listView.getHomeScreen(), new ApiCallback() {
            @Override
            public void onFailure() {
                // A failed request leaves the row untouched and only shows a message.
                ToastUtils.showMessage(listView.getRootView(), R.string.internet_error);
            }

            @Override
            public void onSuccess(Object response) {
                if (listView == null) return;
                try {
                    JSONObject jsonObject = new JSONObject((String) response);
                    // When success is false, the server's top-level message is shown and the list
                    // is not changed.
                    if (jsonObject.getBoolean("success")) {
                        Approval l = listView.getDataList().get(position);
                        // For example, status 1 labels the row "Approved"; status 0 or 2 labels it
                        // "Rejected".
                        l.remarks = status == 1 ? "Approved" : "Rejected";
                        listView.notifyItemChanged(position);

                        // The half-second wait lets the new label be seen; removing the final row
                        // then switches the no-record view to VISIBLE.
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.getDataList().remove(leave_request);
                                listView.notityChangedAdapter();

                                listView.setNoRecordVisibility(listView.getDataList().size() < 1 ? View.VISIBLE : View.GONE);
                            }
                        }, 500);
                    } else {
                        ToastUtils.showMessage(listView.getRootView(), jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    // A missing key or non-JSON body produces the same message as a network
                    // failure.
                    e.printStackTrace();
                    ToastUtils.showMessage(listView.getRootView(), R.string.internet_error);
                }
            }

            @Override
            public void onFinish() {
                // Restores events and hides v, undoing the changes made at the start of
                // changeStatus.
                listView.getHomeScreen().enableEvents();
                v.setVisibility(View.GONE);
            }
        });


        // Role 100 takes the token from the cached school entry
        networkRequest.execute(
                "v1/expense_request/chage_status",
                userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool()
                        .url : userInfo.getServerUrl(),
                requestBody,
                false,
                NetworkRequest.ApiTarget.APP1);
    }

    /**
     * loadMore true continues after the last loaded row; false asks for the first page with an
     * empty cursor.
     */
    public void loadExpenseRequests(final boolean loadMore) {
        if (listView == null) return;
        listView.setLoading(true);

        String lastId = "";
        if (loadMore) {
            // Paging uses the last row's approverName, which holds created_date, so this branch
            // requires at least one row.
            lastId = listView.getDataList().get(listView.getDataList().size() - 1).approverName;
            listView.showBottomLoader();
        }

        ApiRequest.getExpenseForApproval(listView.getHomeScreen(), listView.getHomeScreen().userInfo, lastId, new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean success, Object response) {
                if (listView == null) return;
                if (success) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) response);
                        if (jsonObject.getBoolean("success")) {
                            JSONObject result = jsonObject.getJSONObject("result");
                            listView.setTotalPage(result.getInt("no_of_pages"));

                            JSONArray lists = result.getJSONArray("lists");

                            // Clearing happens only during a swipe refresh, so the new page
                            // replaces the rows instead of adding to them.
                            if (listView.getSwipeRefreshLayout().isRefreshing()) {
                                listView.clearData();
                            }
                            for (int i = 0; i < lists.length(); i++) {
                                JSONObject row = lists.getJSONObject(i);

                                Approval l = new Approval();
                                l.requestId = row.getInt("id");
                                l.requesterName = row.getString("requested_by");
                                // Two lines of text: the purpose first, then "Amount: " with its
                                // symbol and the amount on the second line.
                                l.requestDate = row.getString("request_for") +
                                        "\nAmount: \u20b9" + row.getString("amount");
                                // optString yields an empty string for a missing leave_status; a
                                // missing required field throws and stops the loop.
                                l.remarks = row.optString("leave_status");
                                // approverName holds the raw creation time, and reason holds the
                                // short relative form derived from it.
                                l.approverName = row.getString("created_date");
                                l.reason = ViewUtils2.toShortTimeAgo(l.approverName);
                                listView.getDataList().add(l);
                            }

                            listView.notityChangedAdapter();
                        } else {
                            ToastUtils.showMessage(listView.getRootView(),
                                    jsonObject.getJSONObject("messages").getString("message"));
                        }
                    } catch (JSONException err) {
                        // Rows parsed before the error stay in the list, and the adapter is not
                        // refreshed in this path.
                        err.printStackTrace();
                        ToastUtils.showMessage(listView.getRootView(), R.string.internet_error);
                    }
                }

                // Runs after any outcome, so the loading flag and no-record view stay in step with
                // the list.
                listView.setLoading(false);

                listView.setNoRecordVisibility(listView.getDataList().size() < 1 ? View.VISIBLE : View.GONE);

                // Stops only the indicator this call started: the bottom loader for load-more,
                // otherwise the refresh spinner.
                if (loadMore) {
                    listView.hideBottomLoader();
                } else {
                    listView.getSwipeRefreshLayout().setRefreshing(false);
                }
            }
        });
    }
}
