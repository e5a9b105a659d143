/*
 * Sends approve or reject decisions for activity rows and loads pages of pending activities into
 * the list held by an AlmanacView. changeStatus posts a form request, writes the new status into
 * the row, and removes that row a second later. loadPendingActivities fetches a page and appends
 * it, or replaces the list during a swipe refresh. Both methods read and change the view's list,
 * so that list is the state they share. After detachFragment, each entry point, callback and
 * delayed removal returns early without touching the view.
 */
package approval;

import android.view.View;

import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.adapters.AlmanacAdapter;
import com.zennolix.ho.R;
import com.zennolix.models.Almanac;
import com.zennolix.networkOperations.ApiRequest;
import com.zennolix.networkOperations.NetworkRequest;

import app.activity.AlmanacView;
import schooldata.AlmanacParser;
import schooldata.SchoolCache;
import network.ApiCallback;
import user.UserInfo;
import app.util.ToastUtils;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityApprovalHandler {
    /**
     * Set only through setAdapter; the success path of changeStatus calls notifyItemChanged on it
     * directly.
     */
    private AlmanacAdapter adapter;
    /**
     * Cleared by detachFragment; every entry point and callback checks it for null before use.
     */
    private AlmanacView fragment;

    public ActivityApprovalHandler(AlmanacView fragment) {
        this.fragment = fragment;
    }

    /**
     * setAdapter must have been called before a successful response, because onSuccess notifies
     * adapter directly. position indexes the list on success, so the list must stay unchanged
     * while the request runs; 1000 ms later the row is removed by its item.
     */
    public void changeStatus(final View v, final int position, final int status, final String remarks) {
        // Once the view is detached nothing happens, and v is not shown.
        if (fragment == null) return;
        // v serves as a busy indicator: shown here and hidden again in onFinish.
        v.setVisibility(View.VISIBLE);

        // The item is captured now so the delayed removal deletes this object rather than whatever
        // sits at position by then.
        final Almanac a = fragment.getAlmanacList().get(position);

        final HomeScreen homeScreen = fragment.getHomeScreen();
        // Events stay disabled until onFinish calls enableEvents on the same HomeScreen instance.
        homeScreen.disableEvents();

        UserInfo userInfo = fragment.getHomeScreen().userInfo;

        FormBody.Builder bodyBuilder = new FormBody.Builder();
        // The activity id is sent from the item's schoolId field; each number becomes text by
        // concatenation with "".
        bodyBuilder.add("activity_id", "" + a.schoolId);
        bodyBuilder.add("user_id", "" + userInfo.getUserId());
        bodyBuilder.add("role_id", "" + userInfo.getRoleId());
        bodyBuilder.add("status", "" + status);
        bodyBuilder.add("reason", remarks);
        FormBody requestBody = bodyBuilder.build();
        NetworkRequest networkRequest = new NetworkRequest(fragment.getHomeScreen(), new ApiCallback() {
            @Override
            public void onFailure() {
                // A failed request only shows a message; the row keeps its previous status.
                if (fragment == null) return;
                ToastUtils.showMessage(fragment.getRootView(), R.string.internet_error);
            }

            @Override
            public void onSuccess(Object response) {
                if (fragment == null) return;
                try {
                    JSONObject jsonObject = new JSONObject((String) response);
                    // A false success flag shows the server's top-level message and leaves the row
                    // unchanged.
                    if (jsonObject.getBoolean("success")) {
                        Almanac l = fragment.getAlmanacList().get(position);
                        // periodIndex holds the row's status here, and only this row is redrawn so
                        // the new status shows before removal.
                        l.periodIndex = status;
                        adapter.notifyItemChanged(position);

                        // The one-second delay keeps the updated row visible before it disappears;
                        // the runnable checks detachment again because it runs later.
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (fragment == null) return;
                                fragment.getAlmanacList().remove(a);
                                fragment.notityChangedAdapter();

                                // For example, removing the only remaining row leaves size 0, so
                                // the no-record view becomes VISIBLE; otherwise it is GONE.
                                fragment.setNoRecordVisibility(fragment.getAlmanacList().size() < 1 ? View.VISIBLE : View.GONE);
                            }
                        }, 1000);
                    } else {
                        ToastUtils.showMessage(fragment.getRootView(), jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    // A malformed body or missing key is reported with the same message as a
                    // network failure.
                    e.printStackTrace();
                    ToastUtils.showMessage(fragment.getRootView(), R.string.internet_error);
                }
            }

            @Override
            public void onFinish() {
                // Undoes the disableEvents call and the visibility change made at the start of
                // changeStatus.
                homeScreen.enableEvents();
                v.setVisibility(View.GONE);
            }
        });


        // Role 100 takes the token from the cached school entry
        networkRequest.execute(
                "v1/activity/approveReject",
                userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool()
                        .url : userInfo.getServerUrl(),
                requestBody,
                false,
                NetworkRequest.ApiTarget.APP1);
    }

    /**
     * loadMore true requests the page after the last row; false starts from the beginning with an
     * empty cursor.
     */
    public void loadPendingActivities(final boolean loadMore) {
        if (fragment == null) return;
        fragment.setLoading(true);

        String lastId = "";
        if (loadMore) {
            // The last row's endDate is the paging cursor, so loadMore needs a non-empty list.
            lastId = fragment.getAlmanacList().get(fragment.getAlmanacList().size() - 1).endDate;
            fragment.showBottomLoader();
        }

        ApiRequest.getPendingHoomeworks(fragment.getHomeScreen(), fragment.getHomeScreen().userInfo, lastId, new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean success, Object response) {
                if (fragment == null) return;
                if (success) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) response);
                        if (jsonObject.getBoolean("success")) {
                            JSONObject result = jsonObject.getJSONObject("result");
                            fragment.setTotalPage(result.getInt("no_of_pages"));

                            JSONArray lists = result.getJSONArray("activity_lists");

                            // Only a swipe refresh clears the list first, so a refresh replaces
                            // the rows while a load-more adds to them.
                            if (fragment.getSwipeRefreshLayout().isRefreshing()) {
                                fragment.getAlmanacList().clear();
                            }
                            for (int i = 0; i < lists.length(); i++) {
                                JSONObject row = lists.getJSONObject(i);

                                Almanac a = AlmanacParser.parseAlmanac(row);
                                // optInt gives 0 when the row has no status.
                                a.periodIndex = row.optInt("status");

                                fragment.getAlmanacList().add(a);
                            }

                            // The whole list is redrawn once, after every parsed row has been
                            // added.
                            fragment.notityChangedAdapter();
                        } else {
                            ToastUtils.showMessage(fragment.getRootView(),
                                    jsonObject.getJSONObject("messages").getString("message"));
                        }
                    } catch (JSONException err) {
                        // Parse errors here are only logged; no message is shown to the user.
                        err.printStackTrace();
                    }
                }

                // Reached whether the request succeeded, failed or could not be parsed, so the
                // loading state is reset in each case.
                fragment.setLoading(false);

                fragment.setNoRecordVisibility(fragment.getAlmanacList().size() < 1 ? View.VISIBLE : View.GONE);

                // Only the indicator this call started is stopped: the bottom loader for
                // load-more, otherwise the refresh spinner.
                if (loadMore) {
                    fragment.hideBottomLoader();
                } else {
                    fragment.getSwipeRefreshLayout().setRefreshing(false);
                }
            }
        });
    }

    /**
     * Callbacks still pending then return early instead of using the view.
     */
    public void detachFragment() {
        fragment = null;
    }

    public void setAdapter(AlmanacAdapter adapter) {
        this.adapter = adapter;
    }
}
