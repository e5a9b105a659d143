/*
 * Fetches the content-type list and pages of content items from the server and writes the results
 * into the view's shared lists. loadContentTypes starts the first item load and then requests the
 * types. loadContents builds a URL with a limit of 10, an optional content_type filter and, for
 * pagination, a last_sync_date cursor. detach nulls the view, and every response path checks for
 * that before touching it.
 */
package app.updates;

import android.view.View;

import com.zennolix.activities.BaseActivity;
import com.zennolix.fragments.edoc.models.DocumentType;
import com.zennolix.ho.R;
import com.zennolix.networkOperations.ApiRequest;
import com.zennolix.networkOperations.NetworkRequest;

import java.util.HashMap;

import network.ApiCallback;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import user.UserInfo;
import app.util.ToastUtils;
import schooldata.SchoolCache;

public class UpdatesPresenter {
    private UpdatesView view;

    public UpdatesPresenter(UpdatesView view) { this.view = view; }

    public void loadContentTypes() {
        if (view == null) return;
        // Items load right away with the current selection (initially "All"), in parallel with the
        // type request.
        loadContents(false);
        BaseActivity mContext = view.getHomeScreen();
        ApiRequest.getContentList(mContext, mContext.userInfo, new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean success, Object result) {
                if (view == null) return;
                if (success) {
                    try {
                        JSONObject jo = new JSONObject((String) result);
                        if (jo.getBoolean("success")) {
                            // The list is rebuilt with "All" at index 0 so a selectedType of 0
                            // still means no filter after the refill.
                            view.getDocumentTypes().clear();
                            view.getDocumentTypes().add(new DocumentType(0, "All"));
                            JSONArray ja = jo.getJSONArray("result");
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject jso = ja.getJSONObject(i);
                                DocumentType item = new DocumentType();
                                item.id = jso.getInt("id");
                                item.name = jso.getString("name");
                                view.getDocumentTypes().add(item);
                            }
                        }
                    } catch (Exception e) {
                        // On a parse error the types already added stay in the list and no message
                        // is shown.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void loadContents(boolean isPagination) {
        if (view == null) return;
        String lastSync = "";
        if (isPagination) {
            // Pagination relies on items holding at least one entry; the last item's created_date
            // becomes the cursor, so the server returns items older or newer than it rather than a
            // page offset.
            lastSync += "&last_sync_date=" + view.getItems().get(view.getItems().size() - 1).get("created_date");
            // Marks the view as loading before the request is sent, which blocks further load-more
            // and refresh calls.
            view.showBottomLoader();
        } else view.startRefreshing();
        FormBody body = new FormBody.Builder().build();
        NetworkRequest networkRequest = new NetworkRequest(view.getHomeScreen(), new ApiCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                if (view == null) return;
                // The footer loader is hidden after pagination; after a full refresh the spinner
                // stops and the empty view is shown only when zero items are held.
                if (isPagination) view.hideBottomLoader();
                else {
                    view.stopRefreshing();
                    view.setNoRecordVisibility(view.getItems().size() < 1? View.VISIBLE: View.GONE);
                }
            }

            @Override
            public void onSuccess(Object response) {
                try {
                    if (view == null) return;
                    JSONObject jo = new JSONObject((String) response);
                    if (jo.getBoolean("success")) {
                        JSONObject rootObj = jo.getJSONObject("result");
                        JSONArray ja = rootObj.getJSONArray("results");
                        // Only a full refresh replaces the list; pagination appends to it.
                        if (!isPagination) view.getItems().clear();
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jso = ja.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("title", jso.getString("name"));
                            map.put("image_name", jso.getString("url"));
                            // Every item from this endpoint is tagged with media type "1".
                            map.put("media_type", "1");
                            map.put("created_date", jso.getString("created"));
                            view.getItems().add(map);
                        }
                        // Also advances the fragment's page counter, which enables load-more.
                        view.refreshAdapter();
                    } else {
                        // When the server reports failure, its own message text is shown.
                        ToastUtils.showMessage(view.getRootView(), jo.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed response is reported with the same string as a connection
                    // problem.
                    ToastUtils.showMessage(view.getRootView(), R.string.internet);
                }
            }
        });
        UserInfo userInfo = view.getHomeScreen().userInfo;
        // For content type id 3 with pagination the URL is
        // "eclasses?limit=10&content_type=3&last_sync_date=<created>&session_id=<session>"; with
        // type id 0 the content_type part is left out.
        String url = "eclasses?limit=" + 10
                + (view.getContentType().id == 0 ? "" :  "&content_type=" + view.getContentType().id)
                + lastSync
                + "&session_id=" + userInfo.getSessionId();

        // Role id 100 sends the request to the current school's url from SchoolCache; every other
        // role uses the user's server url.
        networkRequest.execute(url,
                userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url : userInfo.getServerUrl(), body, true, NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Called from both onDestroyView and onDestroy; after this, pending callbacks return without
     * effect.
     */
    public void detach() {
        this.view = null;
    }
}
