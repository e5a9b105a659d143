/*
 * Drives the e-documents screen through its DocumentFragment. loadStaff replaces the user list,
 * shows the first staff member and chains into loadDocuments for view.getUserID(). loadDocuments
 * refills document types and rows, deleteDocument removes a row once the server agrees, and
 * saveDocument posts a form and reloads on success. The shared parse helper turns a reply into its
 * "result" object, showing the internet or server message when it can't. Each callback checks the
 * view for null first, so replies after onDestroy change nothing.
 */
package documents;

import android.view.View;
import android.widget.ProgressBar;

import com.zennolix.fragments.edoc.models.DocumentType;
import com.zennolix.models.User;
import com.zennolix.networkOperations.ApiRequest;
import com.zennolix.networkOperations.NetworkRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import app.util.ToastUtils;
import network.ApiCallback;
import okhttp3.FormBody;
import schooldata.SchoolCache;
import user.UserInfo;

/**
 * Loads the staff list and a user's verification documents with the document types they may
 * upload, saves an uploaded document and deletes one. onDestroy clears the view, so late responses
 * update nothing.
 */
public class DocumentPresenter {
    /**
     * Nulled by onDestroy; every entry point and callback must check it before use.
     */
    private DocumentFragment view;

    public DocumentPresenter(DocumentFragment view) {
        this.view = view;
    }

    public void loadStaff() {
        if (view == null) return;
        view.setLoadingVisibility(View.VISIBLE);
        // The staff list is cleared and refilled only after a parsed result, so a failed call
        // keeps the previous list.
        ApiRequest.getStaffList(view.getHomeScreen(), view.getHomeScreen().userInfo, (success, data) -> {
            if (view == null) return;
            view.setLoadingVisibility(View.GONE);
            JSONObject result = parse(success, data);
            if (result == null) return;
            view.getUsers().clear();
            JSONArray staff = result.optJSONArray("staff_list");
            // The null test in the loop condition makes a missing "staff_list" give an empty list
            // rather than an exception.
            for (int i = 0; staff != null && i < staff.length(); i++) {
                JSONObject user = staff.optJSONObject(i);
                // optInt and optString give 0 and "" for missing keys, so incomplete entries still
                // become users.
                view.getUsers().add(new User(user.optInt("id"), user.optString("name")));
            }
            // The first staff member is shown at once; the others are picked from the sheet.
            if (!view.getUsers().isEmpty()) {
                view.showSelectedStaff();
                // With an empty staff list, no documents are requested and the rows already shown
                // stay.
                loadDocuments();
            }
        });
    }

    public void loadDocuments() {
        if (view == null) return;
        view.setLoadingVisibility(View.VISIBLE);
        ApiRequest.getDocuments(view.getHomeScreen(), view.getHomeScreen().userInfo, view.getUserID(), (success, data) -> {
            if (view == null) return;
            view.setLoadingVisibility(View.GONE);
            JSONObject result = parse(success, data);
            if (result == null) return;
            // Clearing happens only after parse succeeds, so a failed reload leaves the current
            // rows on screen.
            view.clear();
            JSONArray types = result.optJSONArray("document_types");
            for (int i = 0; types != null && i < types.length(); i++) {
                JSONObject type = types.optJSONObject(i);
                view.getDocumentTypes().add(new DocumentType(type.optInt("id"), type.optString("name")));
            }
            JSONArray documents = result.optJSONArray("documents");
            for (int i = 0; documents != null && i < documents.length(); i++) {
                JSONObject document = documents.optJSONObject(i);
                HashMap<String, String> row = new HashMap<>();
                row.put("id", document.optString("id"));
                row.put("document_type", document.optString("document_type"));
                row.put("date", document.optString("date"));
                row.put("url", document.optString("url"));
                // Rows without a media_type get "1".
                row.put("media_type", document.optString("media_type", "1"));
                view.getDocumentRows().add(row);
            }
            view.refreshAdapter();
        });
    }

    public void deleteDocument(int position, String id, ProgressBar progressBar) {
        if (view == null) return;
        // The row's own spinner is hidden in the callback before the view check, so it stops even
        // when the screen has gone.
        progressBar.setVisibility(View.VISIBLE);
        ApiRequest.deleteDocuments(view.getHomeScreen(), view.getHomeScreen().userInfo, id, (success, data) -> {
            progressBar.setVisibility(View.GONE);
            if (view == null) return;
            if (parse(success, data) == null) return;
            // The list may have been reloaded while the request ran, so the row is removed only if
            // the same id still sits at that index. If id "7" was at position 2 and moved to 1,
            // nothing is removed and the refresh shows the server's later state.
            if (position < view.getDocumentRows().size()
                    && id.equals(view.getDocumentRows().get(position).get("id")))
                view.getDocumentRows().remove(position);
            view.refreshAdapter();
        });
    }

    /** Records the uploaded file (its S3 url) as a document of the chosen type for the user. */
    public void saveDocument(String url) {
        if (view == null) return;
        UserInfo userInfo = view.getHomeScreen().userInfo;
        FormBody formBody = new FormBody.Builder()
                .add("user_id", view.getUserID())
                .add("document_type_id", String.valueOf(view.getSelectedDocumentType().id))
                .add("url", url)
                .add("session_id", String.valueOf(userInfo.getSessionId()))
                .build();
        // Per ApiCallback, onFinish follows success or failure, so the uploading indicator is
        // always hidden there.
        new NetworkRequest(view.getHomeScreen(), new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                if (view == null) return;
                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    // The server message is shown either way; only success clears the attachment
                    // and reloads the list.
                    if (jsonObject.getBoolean("success")) {
                        view.resetAttachment();
                        loadDocuments();
                    }
                    ToastUtils.showToast(view.getHomeScreen(), jsonObject.getJSONObject("messages").getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                if (view == null) return;
                view.getHomeScreen().enableEvents();
                view.setUploadingVisibility(View.GONE);
            }
        }).execute("verification_documents/save_document",
                userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().url :
                        userInfo.getServerUrl(), formBody, false, NetworkRequest.ApiTarget.APP1);
    }

    /** The "result" object of a successful answer; null (after a message) otherwise. */
    private JSONObject parse(boolean success, Object data) {
        // parse reads view without a null check, so callers must check it first.
        if (!success) {
            ToastUtils.showToast(view.getHomeScreen(), com.zennolix.ho.R.string.internet_error);
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject((String) data);
            // A reply without "success" throws JSONException and yields null with no message.
            if (jsonObject.getBoolean("success"))
                return jsonObject.getJSONObject("result");
            ToastUtils.showToast(view.getHomeScreen(), jsonObject.getJSONObject("messages").getString("message"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void onDestroy() {
        view = null;
    }
}
