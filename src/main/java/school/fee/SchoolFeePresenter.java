/*
 * Fetches school fee data through ApiRequest and pushes it into a FeeListFragment. loadSchoolFee
 * sets the view's loading flag before the request. Its callback parses the JSON into month, amount
 * and expected_amount rows plus four collection totals, replaces the view's list, and refreshes
 * the adapter and summary. On every path except a JSON error thrown outside the catch, it then
 * stops the spinner, clears the loading flag, and shows or hides the empty view based on the row
 * count.
 */
package school.fee;

import android.view.View;

import com.zennolix.ho.R;
import com.zennolix.networkOperations.ApiRequest;

import app.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter to load data from server for FeeListFragment
 */

public class SchoolFeePresenter {
    private FeeListFragment view;

    protected SchoolFeePresenter(FeeListFragment view) {
        this.view = view;
    }

    protected void loadSchoolFee() {
        if (view == null) return;

        view.setLoading(true);
        // getHomeScreen supplies both the context for the request and the userInfo sent with it.
        ApiRequest.getSchoolFee(view.getHomeScreen(), view.getHomeScreen().userInfo, new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean sucess, Object response) {
                if (view == null) return;

                // When sucess is false, nothing is parsed or shown; only the shared tail below
                // runs, so the existing rows stay.
                if (sucess) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) response);
                        if (jsonObject.getBoolean("success")) {
                            // The list is cleared only once the server reports success and every
                            // row has been read, so a failed or rejected response keeps the rows already shown.
                            ArrayList<HashMap<String, String>> rows = new ArrayList<>();

                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<>();
                                map.put("month", object.getString("mon"));
                                map.put("amount", object.getString("monthly_collection"));
                                map.put("expected_amount", object.getString("expected_amt"));

                                rows.add(map);
                            }
                            view.clearData();//clearing data list
                            view.getDataList().addAll(rows);
                            view.notityChangedAdapter();// telling adapter to refresh list
                            // The totals are read after the rows are already shown. If a key is
                            // missing, the exception goes to the catch, which leaves the new rows
                            // in place but the summary unchanged.
                            view.setCollectionSummary(jsonObject.getInt("today_collections"), jsonObject.getInt("weakly_collections"),
                                    jsonObject.getInt("total_collections"), jsonObject.getInt("expected_amount"));//updating data on views

                        } else {//server response is success=false
                            ToastUtils.showMessage(view.getRootView(), jsonObject.getJSONObject("messages").getString("message"));
                        }
                    } catch (JSONException e) {//exception caused when response is not a valid json
                        e.printStackTrace();
                        // This path is also reached when a success=false reply has no
                        // messages.message field.
                        ToastUtils.showMessage(view.getRootView(), R.string.internet_error);
                    }
                }

                // This runs for every outcome that gets here, so the spinner and loading flag are
                // reset even after a failure. Without the reset, onSwipeRefresh would ignore every
                // later pull.
                view.getSwipeRefreshLayout().setRefreshing(false);
                view.setLoading(false);
                // The empty view follows the list size. For example, a successful reply with an
                // empty result array clears the rows and shows the empty view.
                if (view.getDataList().size() < 1)
                    view.setNoRecordVisibility(View.VISIBLE);
                else
                    view.setNoRecordVisibility(View.GONE);
            }
        });
    }
}
