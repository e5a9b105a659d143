/*
 * loadFeedback starts the refresh indicator and requests the users, and onUsersLoaded stops it and
 * maps each result row into a ChatUser in the view's list. The empty-state visibility and an
 * adapter refresh follow. A failed request or malformed JSON shows the internet error message.
 */
package feedback.ui;

import android.view.View;

import com.zennolix.ho.R;
import com.zennolix.models.ChatUser;
import com.zennolix.networkOperations.ApiRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.ToastUtils;

/**
 * Loads the users who have feedback threads (feedback/feedbackUsers, type 1) into the view's list.
 * onDestroy() drops the view, so a late reply touches no closed screen.
 */
public class FeedbackPresenter {
    private FeedbackUsersView view;

    public FeedbackPresenter(FeedbackUsersView view) {
        this.view = view;
    }

    public void loadFeedback() {
        view.startRefreshing();
        ApiRequest.getChatUsers(view.getContext(), view.getUserInfo(), 1, view.getType(),
                view.getSpecificationId(), this::onUsersLoaded);
    }

    private void onUsersLoaded(boolean success, Object response) {
        if (view == null) return;
        view.stopRefreshing();
        if (!success) {
            ToastUtils.showMessage(view.getRoot(), R.string.internet_error);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject((String) response);
            // The list is emptied before the success flag is read, so a reply with success false
            // shows no rows and the no-record view.
            view.getUsersList().clear();
            if (jsonObject.getBoolean("success")) {
                JSONArray result = jsonObject.getJSONArray("result");
                for (int i = 0; i < result.length(); i++) {
                    JSONObject row = result.getJSONObject(i);
                    ChatUser chatUser = new ChatUser();
                    chatUser.userId = row.getInt("parent_id");
                    // ChatUser fields carry feedback data under other names: email holds "Parent",
                    // phone the student name, lastSeen the class section, userStatus the date and
                    // role the is_read flag, which defaults to 1.
                    chatUser.groupId = 5;
                    chatUser.email = "Parent";
                    chatUser.displayName = row.getString("father_name");
                    chatUser.phone = row.getString("student_name");
                    chatUser.avatarUrl = row.optString("stu_image", "");
                    chatUser.lastSeen = row.optString("class_section", "");
                    chatUser.userStatus = row.optString("date", "");
                    chatUser.role = row.optInt("is_read", 1);
                    view.getUsersList().add(chatUser);
                }
            }
            view.setNoRecordVisibility(view.getUsersList().isEmpty() ? View.VISIBLE : View.GONE);
            view.getAdapter().notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.showMessage(view.getRoot(), R.string.internet_error);
        }
    }

    public void onDestroy() {
        view = null;
    }
}
