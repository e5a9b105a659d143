/*
 * Loads the syllabus list for the current student's class section into a SyllabusView and keeps
 * the view's item list in step with the server response. The constructor sets up the view and
 * adapter. It starts a load only when the list is empty and the device is connected. The user's
 * role id picks how the response is read. Role 5 reads a result object holding a syllabus array of
 * entries with id, download flag, name and link. Other roles read a flat result array of class
 * section, paper and URL entries. onDestroy clears the view reference, and both the load and its
 * callback check it, so late results are dropped.
 */
package app.syllabus2;

import android.view.View;

import com.zennolix.ho.R;
import com.zennolix.models.SyllabusItem;
import com.zennolix.networkOperations.ApiRequest;

import schooldata.StudentCache;

import org.json.JSONArray;
import org.json.JSONObject;

import network.NetworkUtils;
import user.UserInfo;
import app.util.ToastUtils;
import syllabuslist.SyllabusContract;
import syllabuslist.SyllabusView;

public class SyllabusPresenter implements SyllabusContract {

    /**
     * Null after onDestroy; every use that can run after that point checks it first.
     */
    SyllabusView view;

    public SyllabusPresenter(SyllabusView view) {
        this.view = view;
        view.setGUI(view.getRootView());
        view.setAdapter();


        // Items already present, for example held by a view that outlived a previous presenter,
        // are kept and no request is made.
        if (view.getItems().size() < 1) {
            if (NetworkUtils.isConnected(view.getHomeScreen())) {
                loadSyllabus();
            } else {
                ToastUtils.showMessage(view.getRootView(), R.string.internet);
            }
        }
    }

    public void loadSyllabus() {
        if (view == null)
            return;

        view.showProgress();

        // Captured as final so the callback can branch on the same user's role id after the
        // request returns.
        final UserInfo userInfo = view.getHomeScreen().userInfo;
        // Requires the student cache to have a current student; otherwise getClassSectionId throws
        // before any request is sent.
        ApiRequest.getSyllabus(view.getHomeScreen(), userInfo, StudentCache.getInstance
                (view.getHomeScreen().userInfo).getCurrentStudent().getClassSectionId(), new ApiRequest.ApiRequestListener() {

            @Override
            public void result(boolean successfull, Object data) {
                if (view == null)
                    return;

                view.hideProgress();

                if (successfull) {
                    try {
                        JSONObject root = new JSONObject((String) data);
                        // Role id 5 gets the nested response shape; every other role id gets the
                        // flat array shape handled in the else branch.
                        if (userInfo.getRoleId() == 5) {
                            if (!root.getBoolean("success"))
                                ToastUtils.showMessage(view.getRootView(), root.getString("messages"));
                            else {
                                JSONObject object = root.getJSONObject("result");
                                // the list comes under either "syllaus" or "syllabus"
                                JSONArray syllabus = null;
                                if (object.has("syllaus"))
                                    syllabus = object.getJSONArray("syllaus");
                                else
                                    syllabus = object.getJSONArray("syllabus");

                                // The list is cleared only after a successful response, so a
                                // failed or rejected request leaves earlier items on screen.
                                view.getItems().clear();
                                JSONObject json;
                                SyllabusItem item;
                                for (int c = 0; c < syllabus.length(); c++) {
                                    json = syllabus.getJSONObject(c);
                                    item = new SyllabusItem();
                                    item.setId(json.optInt("id"));
                                    // optInt supplies defaults: a missing is_download counts as 1
                                    // and a missing id as 0. In contrast, name and syllabus are
                                    // required and throw if absent.
                                    item.download = json.optInt("is_download", 1);
                                    // If, say, the third of three entries lacks a name, the first
                                    // two are already added when the exception lands in the catch.
                                    // notityChangedAdapter is then skipped for that load.
                                    item.setName(json.getString("name"));
                                    item.setSyllabus(json.getString("syllabus"));

                                    view.getItems().add(item);
                                }

                                view.notityChangedAdapter();
                            }
                        } else {
                            if (root.getBoolean("success")) {
                                JSONArray result = root.getJSONArray("result");
                                JSONObject json;
                                SyllabusItem item;

                                view.getItems().clear();
                                for (int c = 0; c < result.length(); c++) {
                                    json = result.getJSONObject(c);
                                    item = new SyllabusItem();
                                    // Display names join the two fields with a dash: class_section
                                    // "8A" and paper "Maths" give "8A-Maths".
                                    item.setName(json.getString("class_section") + "-" + json.getString("paper"));
                                    item.setSyllabus(json.getString("syllabus_url"));

                                    view.getItems().add(item);
                                }

                                view.notityChangedAdapter();
                            } else {
                                ToastUtils.showMessage(view.getRootView(), root.getString("messages"));
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // Runs for every outcome, including a failed request. An empty list shows the
                // no-record view and a non-empty one hides it.
                if (view.getItems().isEmpty()) {
                    view.setNoRecordVisibility(View.VISIBLE);
                } else {
                    view.setNoRecordVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Dropping the reference makes any pending request callback return early instead of
        // updating a destroyed screen.
        view = null;
    }
}
