/*
 * Approves or rejects event requests and loads pages of them into the data list of an
 * ApprovalListView. changeStatus posts the decision, writes an Approved or Rejected label into the
 * row, and removes the row half a second later. loadEventRequests fetches a page and either
 * appends it or, during a swipe refresh, replaces the list. Both methods read and change the list
 * owned by listView, and each JSON row is mapped into Approval fields that the list view displays.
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

public class EventRequestApprover {
    /**
     * Nothing in this class sets this field after construction, yet the entry points and most
     * callbacks still check it for null.
     */
    ApprovalListView listView;

    public EventRequestApprover(ApprovalListView listView) {
        this.listView = listView;
    }

    /**
     * position is read again in onSuccess, so the list must not be reordered or shrunk while the
     * request runs; the delayed removal goes by the row's item. A status of 1 is labelled
     * Approved; any other value is labelled Rejected.
     */
    public void changeStatus(final View v, final int position, final int status, String remarks) {
        // With no list view, nothing happens and v stays hidden.
        if (listView == null) return;
        // v serves as a busy indicator until onFinish hides it.
        v.setVisibility(View.VISIBLE);

        // Captured so the delayed removal deletes this item even if the row at position changes
        // later.
        final Approval leave_request = listView.getDataList().get(position);
        listView.getHomeScreen().disableEvents();

        UserInfo userInfo = listView.getHomeScreen().userInfo;

        FormBody.Builder bodyBuilder = new FormBody.Builder();
        // requestId is the row's id field, set in loadEventRequests.
        bodyBuilder.add("event_request_id", "" + leave_request.requestId);
        bodyBuilder.add("approved_by", "" + userInfo.getUserId());
        bodyBuilder.add("status", "" + status);
        bodyBuilder.add("reason", remarks);
        FormBody requestBody = bodyBuilder.build();
        NetworkRequest networkRequest = new NetworkRequest(listView.getHomeScreen(), new ApiCallback() {
            @Override
            public void onFailure() {
                // A failed request only shows a message; the row is left as it was.
                ToastUtils.showMessage(listView.getRootView(), R.string.internet_error);
            }

            @Override
            public void onSuccess(Object response) {
                if (listView == null) return;
                try {
                    JSONObject jsonObject = new JSONObject((String) response);
                    // A false success flag shows the server's top-level message instead of
                    // changing the row.
                    if (jsonObject.getBoolean("success")) {
                        Approval l = listView.getDataList().get(position);
                        // For example, status 1 gives "Approved", while 0 or 2 gives "Rejected".
                        l.remarks = status == 1 ? "Approved" : "Rejected";
                        // Only this row is redrawn, so the label shows before the row is removed.
                        listView.notifyItemChanged(position);

                        // After 500 ms the row is removed by object, and the no-record view
                        // appears if it was the last one.
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.getDataList().remove(leave_request);
                                listView.notityChangedAdapter();

                                listView.setNoRecordVisibility(listView.getDataList().size() < 1 ? View.VISIBLE : View.GONE);
                            }
                        }, 500);
                    } else {
                        // This reads a top-level "message", whereas loadEventRequests reads
                        // message inside "messages".
                        ToastUtils.showMessage(listView.getRootView(), jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showMessage(listView.getRootView(), R.string.internet_error);
                }
            }

            @Override
            public void onFinish() {
                // Re-enables events and hides v, undoing the two changes made at the start of
                // changeStatus.
                listView.getHomeScreen().enableEvents();
                v.setVisibility(View.GONE);
            }
        });


        // Role 100 takes the token from the cached school entry
        networkRequest.execute(
                "v1/event_request/change_status",
                userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool()
                        .url : userInfo.getServerUrl(),
                requestBody,
                false,
                NetworkRequest.ApiTarget.APP1);
    }

    /**
     * loadMore true requests the page after the last row; false starts from an empty cursor.
     */
    public void loadEventRequests(final boolean loadMore) {
        if (listView == null) return;
        listView.setLoading(true);

        String lastId = "";
        if (loadMore) {
            // The cursor is the last row's approverName, which holds its created_date, so loadMore
            // needs a non-empty list.
            lastId = listView.getDataList().get(listView.getDataList().size() - 1).approverName;
            listView.showBottomLoader();
        }

        ApiRequest.getEventRequestsForApproval(listView.getHomeScreen(), listView.getHomeScreen().userInfo, lastId, new ApiRequest.ApiRequestListener() {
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

                            // Only a swipe refresh clears the data first, so a refresh replaces
                            // the rows while a load-more appends to them.
                            if (listView.getSwipeRefreshLayout().isRefreshing()) {
                                listView.clearData();
                            }
                            for (int i = 0; i < lists.length(); i++) {
                                JSONObject row = lists.getJSONObject(i);

                                Approval l = new Approval();
                                l.requestId = row.getInt("id");
                                l.requesterName = row.getString("requested_by");
                                // Builds multi-line text from the title, the description, a blank
                                // line, then the start and end dates; for example, "Trip",
                                // "Visit", S and E give "Trip\nVisit\n\nStar date: S\nEnd date:
                                // E".
                                l.requestDate = row.getString("event_request") +
                                        "\n" + row.getString("event_description") +
                                        "\n\nStar date: " + row.getString("start_date") +
                                        "\nEnd date: " + row.getString("end_date");
                                // optString gives an empty string when leave_status is missing,
                                // whereas the getString calls throw and stop the loop.
                                l.remarks = row.optString("leave_status");
                                // approverName stores the raw creation time, and reason stores the
                                // short relative time derived from it.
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
                        // Rows added before the failing row stay in the list, but the adapter is
                        // not told about them here.
                        err.printStackTrace();
                        ToastUtils.showMessage(listView.getRootView(), R.string.internet_error);
                    }
                }

                // Reached after success, failure or a parse error, so the loading state is cleared
                // in each case.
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
