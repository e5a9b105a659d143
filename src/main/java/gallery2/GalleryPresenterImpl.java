/*
 * Fetches the album list and a single album's images from the server, and pushes the parsed rows
 * into a GalleryView. Each load shows an indicator, sends an empty-form request through
 * NetworkRequest, and in its callbacks parses JSON into string maps before hiding the indicator.
 * The view field is the only shared state. onDestroy nulls it, and each callback that touches the
 * view checks for null first, so responses that arrive after destroy are dropped.
 */
package gallery2;

import android.view.View;

import com.zennolix.networkOperations.NetworkRequest;

import java.util.ArrayList;
import java.util.HashMap;

import network.ApiCallback;

import app.util.ToastUtils;

import user.UserInfo;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import schooldata.SchoolCache;

public class GalleryPresenterImpl implements GalleryPresenter {
    /**
     * Set in the constructor and cleared by onDestroy, so it may be null whenever a callback runs.
     */
    GalleryView view;

    public GalleryPresenterImpl(GalleryView view) {
        this.view = view;
    }

    @Override
    public void loadAlbumImages(String album) {
        if (view == null) {
            return;
        }
        // Paired with hideProgress in onFinish. Album loading uses showLoader and hideLoader
        // instead.
        view.showProgress();

        // The body is empty, and every parameter travels in the URL path and query.
        FormBody formBody = new FormBody.Builder()
                .build();
        NetworkRequest networkRequest = new NetworkRequest(view.getHomeScreen(), new ApiCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                if (view == null) {
                    return;
                }
                view.hideProgress();
            }

            @Override
            public void onSuccess(Object result) {

                try {
                    if (view == null) {
                        return;
                    }
                    JSONObject jsonObject = new JSONObject((String) result);
                    // A missing key or a non-boolean success throws JSONException, which is only
                    // printed. The view then gets no list.
                    if (jsonObject.getBoolean("success")) {
                        JSONArray gallery = jsonObject.getJSONObject("result")
                                .getJSONArray("gallery");
                        ArrayList<HashMap<String, String>> galleryList = new ArrayList<>();
                        for (int i = 0; i < gallery.length(); i++) {
                            JSONObject data = gallery.getJSONObject(i);
                            HashMap<String, String> item = new HashMap<>();
                            item.put("id", data.getString("id"));
                            // is_download defaults to 1 when the key is absent or not a number.
                            item.put("is_download", String.valueOf(data.optInt("is_download", 1)));
                            item.put("image_name", data.getString("image_name"));
                            // Uses m_type when it has non-blank text and otherwise "1". For
                            // example, "  " gives "1" and "2" gives "2".
                            item.put("media_type", data.optString("m_type")!=null && data.optString("m_type").trim().length()>=1 ? data.getString("m_type"): "1");
                            // The row's mime_type comes from the server's media_type key and is
                            // empty when that key is absent, while the row's media_type comes from
                            // m_type.
                            item.put("mime_type", ""+ data.optString("media_type"));
                            galleryList.add(item);
                        }
                        view.showGalleryList(galleryList);
                    } else {
                        // On failure the text comes from messages.message. loadAlbums reads a
                        // top-level message key instead.
                        ToastUtils.showMessage(view.getRootView(), jsonObject.getJSONObject("messages").getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        UserInfo userInfo = view.getHomeScreen().userInfo;
        // Requests gallery/gallery_list/<album> with the session id. Role id 100 sends to the
        // current school's URL from SchoolCache, and any other role uses its own server URL.
        networkRequest.execute("gallery/gallery_list/" + album + "?session_id=" + userInfo.getSessionId(), userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url : userInfo.getServerUrl(),
                formBody, true, NetworkRequest.ApiTarget.APP1);
    }

    @Override
    public void loadAlbums() {
        if (view == null) {
            return;
        }
        view.showLoader();

        FormBody formBody = new FormBody.Builder()
                .build();
        NetworkRequest networkRequest = new NetworkRequest(view.getHomeScreen(), new ApiCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                if (view == null) {
                    return;
                }
                view.hideLoader();
                // After the request finishes, an empty album list shows the no-record view and a
                // non-empty one hides it.
                view.setNoRecordVisibility(view.getAlbums().size() < 1
                        ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onSuccess(Object result) {

                try {
                    if (view == null) {
                        return;
                    }
                    JSONObject jsonObject = new JSONObject((String) result);
                    if (jsonObject.getBoolean("success")) {
                        JSONArray albums = jsonObject.getJSONObject("result")
                                .getJSONArray("gallery");
                        ArrayList<HashMap<String, String>> albumList = new ArrayList<>();
                        for (int i = 0; i < albums.length(); i++) {
                            JSONObject data = albums.getJSONObject(i);
                            HashMap<String, String> item = new HashMap<>();
                            // Every field except media_type must be present, or the whole parse
                            // stops. media_type is fixed to "1" for albums.
                            item.put("event_id", data.getString("event_id"));
                            item.put("title", data.getString("title"));
                            item.put("image_name", data.getString("image_name"));
                            item.put("photo_count", data.getString("photo_count"));
                            item.put("media_type", "1");
                            item.put("created_date", data.getString("created_date"));
                            albumList.add(item);
                        }
                        // The view's own list is cleared and refilled in place before
                        // notifyDataChanged, so anything bound to that list instance sees the new
                        // rows.
                        view.getAlbums().clear();
                        view.getAlbums().addAll(albumList);
                        view.notifyDataChanged();
                    } else {
                        ToastUtils.showMessage(view.getRootView(), jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        UserInfo userInfo = view.getHomeScreen().userInfo;
        // Same server choice as loadAlbumImages, with the plain gallery path.
        networkRequest.execute("gallery?session_id=" + userInfo.getSessionId(), userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url : userInfo.getServerUrl(),
                formBody, true, NetworkRequest.ApiTarget.APP1);
    }

    @Override
    public void onDestroy() {
        // Only the view reference is dropped here, and requests in flight are not cancelled. Their
        // callbacks then return early.
        view = null;
    }
}
