/*
 * Fetches income records through ApiRequest and feeds them into an IncomeView. loadIncome marks
 * the view as loading and shows the spinner before the request. The callback then parses the JSON
 * reply, replaces the view's list, refreshes the adapter and chart, and finally ends loading and
 * sets the empty view from the list size.
 */
package income;

import android.graphics.Color;
import android.view.View;

import com.zennolix.ho.R;
import com.zennolix.networkOperations.ApiRequest;

import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.ToastUtils;

public class IncomeLoader {

    private IncomeView view;

    protected IncomeLoader(IncomeView view) {
        this.view = view;
    }

    protected void loadIncome(int type, String month) {
        // Without a view there is nowhere to report results, so no request is made.
        if (view == null) return;
        // Loading is set before the request so that onSwipeRefresh defers any further refresh
        // until this one ends.
        view.setLoading(true);
        view.getSwipeRefreshLayout().setRefreshing(true);
        ApiRequest.getSchoolIncome(view.getHomeScreen(),
                view.getHomeScreen().userInfo, type, month, new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean b, Object object) {
                if (view == null) return;
                if (b) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) object);
                        if (jsonObject.getBoolean("success")) {
                            JSONObject result = jsonObject.getJSONObject("result");
                            view.setSession(result.optString("session"));
                            // The list is cleared only after the success flag is confirmed. If a
                            // later entry lacks a key, getString throws and the rows added so far
                            // stay in the list.
                            view.clearData();
                            JSONArray data = result.getJSONArray("income_lists");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject js = data.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<>();
                                map.put("month", js.getString("month"));
                                map.put("amount", js.getString("amount"));
                                map.put("income_head", js.getString("income_head"));
                                Random rnd = new Random();
                                // Gives each row an opaque random colour, stored as the int's
                                // text. For example, argb(255,0,0,0) is stored as "-16777216",
                                // because an alpha of 255 sets the sign bit.
                                int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
                                map.put("color", String.valueOf(color));
                                view.getDataList().add(map);
                            }
                            view.notityChangedAdapter();
                            view.updateChart();
                            view.onDataLoaded();

                        } else {
                            ToastUtils.showMessage(view.getRootView(), jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.showMessage(view.getRootView(), R.string.internet_error);
                    }
                }
                // Runs after success, a failure reply, or b being false. setLoading(false) may
                // immediately start a pending reload.
                view.getSwipeRefreshLayout().setRefreshing(false);
                view.setLoading(false);
                if (view.getDataList().size() < 1)
                    view.setNoRecordVisibility(View.VISIBLE);
                else view.setNoRecordVisibility(View.GONE);
            }
        });
    }
}
