/*
 * Sends the visitor form's requests to the server and hands each reply to the attached
 * VisitorView. Reads share one helper that puts the query in the path, sends an empty form body
 * and passes the JSON to a handler only when its success flag is true. Class sections come through
 * ApiRequest and are kept in SpecificationCache, and saving posts the form fields. The view
 * reference is shared state: onDetach clears it, and every callback returns early once it is null,
 * so replies that arrive after the screen is gone are dropped.
 */
package com.zennolix.fragments.visitor;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.zennolix.ho.R;
import com.zennolix.models.Specification;
import com.zennolix.models.User;
import com.zennolix.networkOperations.ApiRequest;
import com.zennolix.networkOperations.NetworkRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.util.ToastUtils;
import network.ApiCallback;
import okhttp3.FormBody;
import schooldata.SpecificationCache;
import user.UserInfo;

/**
 * Server side of the add/update visitor form: a known visitor by mobile number, class sections,
 * the students or staff to meet, and saving the visitor (visitors/* endpoints).
 */
public class VisitorPresenter {
    /**
     * Null after onDetach; requests must be started while it is set, because they read the
     * activity from it.
     */
    private VisitorView view;
    private final UserInfo userInfo;

    public VisitorPresenter(VisitorView view) {
        this.view = view;
        this.userInfo = UserInfo.getInstance(view.getBaseActivity());
    }

    public void onDetach() {
        view = null;
    }

    /**
     * Query suffix naming the signed-in user, role and session, appended after an '&' to each read
     * request's path.
     */
    private String ids() {
        return "user_id=" + userInfo.getUserId() + "&role_id=" + userInfo.getRoleId() + "&session_id=" + userInfo.getSessionId();
    }

    /** Get request whose JSON reply goes to the handler while the view is attached. */
    private void get(String path, boolean showLoading, JsonHandler handler) {
        // Shown only when asked, but both onSuccess and onFailure hide it regardless.
        if (showLoading) view.setLoadingVisible(View.VISIBLE);
        new NetworkRequest(view.getBaseActivity(), new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                if (view == null) return;
                view.setLoadingVisible(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    // A reply whose success is false, or that fails to parse, ends here with no
                    // toast; a JSONException thrown by the handler is caught the same way.
                    if (jsonObject.getBoolean("success")) handler.handle(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                if (view == null) return;
                view.setLoadingVisible(View.GONE);
                ToastUtils.showToast(view.getBaseActivity(), R.string.internet_error);
            }

            @Override
            public void onFinish() {
            }
        }).execute(path, userInfo.getServerUrl(), new FormBody.Builder().build(), true, NetworkRequest.ApiTarget.APP1);
    }

    interface JsonHandler {
        void handle(JSONObject jsonObject) throws JSONException;
    }

    /** A visitor who came before with this mobile number fills the form. */
    public void searchByMobile(String mobile) {
        get("visitors/searchVisitor?mobile_no=" + Uri.encode(mobile) + "&" + ids(), false,
                jsonObject -> view.populateFromJson(jsonObject.getJSONObject("result")));
    }

    public void loadSpecifications(boolean show) {
        // The cache is asked first with an empty JSON array text; any cached section skips the
        // network, and when show is false the call at most fills the cache.
        ArrayList<Specification> cached = SpecificationCache.getInstanceWithMode("[]", true).getSpecifications();
        if (cached.size() > 0) {
            if (show) view.showSpecificationList(cached);
            return;
        }
        view.setLoadingVisible(View.VISIBLE);
        ApiRequest.getClassSections(view.getBaseActivity(), userInfo.getServerUrl(), 1000, (success, data) -> {
            if (view == null) return;
            view.setLoadingVisible(View.GONE);
            if (success) {
                // Cleared first, then rebuilt from the reply text, which the next
                // loadSpecifications call reads back from the cache.
                SpecificationCache.reset();
                ArrayList<Specification> specifications = SpecificationCache.getInstanceWithMode((String) data, true).getSpecifications();
                if (show) view.showSpecificationList(specifications);
            } else if (show) {
                ToastUtils.showToast(view.getBaseActivity(), R.string.internet_error);
            }
        });
    }

    /** Students (role 6) of a class section, or staff (16), whom the visitor comes to meet. */
    public void loadUsers(int roleId, int classSectionId) {
        get("visitors/getUsers?to_role_id=" + roleId + "&class_section_id=" + classSectionId + "&" + ids(), true, jsonObject -> {
            // Every entry needs an integer id and a string name; a missing key throws
            // JSONException, which get catches, so no picker opens.
            JSONArray result = jsonObject.getJSONArray("result");
            ArrayList<User> users = new ArrayList<>();
            for (int i = 0; i < result.length(); i++) {
                User user = new User();
                user.id = result.getJSONObject(i).getInt("id");
                user.name = result.getJSONObject(i).getString("name");
                users.add(user);
            }
            view.showUserPicker(users);
        });
    }

    public void saveVisitor(int visitorId, String name, String mobile, String address, String purpose,
                            int toRoleId, int toUserId, TextView contactPerson, String photo, String documents,
                            int classSectionId, String cardId, String inTime, String outTime) {
        // Every field goes in the form body. photo and documents may be null and are sent as empty
        // strings, and the contact person is read from its TextView at call time.
        FormBody formBody = new FormBody.Builder()
                .add("visitor_id", "" + visitorId)
                .add("name", name)
                .add("mobile_no", mobile)
                .add("address", address)
                .add("purpose", purpose)
                .add("to_role_id", "" + toRoleId)
                .add("to_user_id", "" + toUserId)
                .add("contact_person", contactPerson.getText().toString())
                .add("photo", photo == null ? "" : photo)
                .add("documents", documents == null ? "" : documents)
                .add("class_section_id", "" + classSectionId)
                .add("card_id", cardId)
                .add("in_time", inTime)
                .add("out_time", outTime)
                .add("user_id", "" + userInfo.getUserId())
                .add("role_id", "" + userInfo.getRoleId())
                .add("session_id", "" + userInfo.getSessionId())
                .build();
        new NetworkRequest(view.getBaseActivity(), new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                if (view == null) return;
                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    // The server's message is shown for any parsed reply, success or not; only a
                    // true success flag calls onVisitorSaved.
                    ToastUtils.showToast(view.getBaseActivity(), jsonObject.optString("message"));
                    if (jsonObject.getBoolean("success")) view.onVisitorSaved();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                if (view == null) return;
                ToastUtils.showToast(view.getBaseActivity(), R.string.data_saving_failed);
            }

            @Override
            public void onFinish() {
                // Runs after both success and failure: it re-enables the activity's events and
                // hides the upload indicator, unless the view is already detached.
                if (view == null) return;
                view.getBaseActivity().enableEvents();
                view.setUploadingVisible(View.GONE);
            }
        }).execute("visitors/saveVisitor", userInfo.getServerUrl(), formBody, false, NetworkRequest.ApiTarget.APP1);
    }
}
