/*
 * Loads chat users of type 2 for a page through ApiRequest, parses the response's "result" array
 * on a background AsyncTask into ChatUser entries, then appends each one to the view's user list
 * and its selected list and refreshes the adapter. The view reference is the shared state:
 * detach() nulls it, and both the response handler and the task's onPostExecute return early when
 * it is null.
 */
package com.zennolix.activities.feedback;

import android.os.AsyncTask;

import com.zennolix.ho.R;
import com.zennolix.models.ChatUser;
import com.zennolix.networkOperations.ApiRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.util.ToastUtils;

import feedback.ui.ChatUsersView;

public class ParentListPresenter {
  ChatUsersView view;

  ParentListPresenter(ChatUsersView view) {
    this.view = view;
  }

  /**
   * The server-error branch and the parse branch return early; a failed request or a JSONException
   * falls through to the generic internet-error message instead.
   */
  private void onParentsResponse(boolean success, Object response) {
    if (view == null) return;
    if (success) {
      try {
        JSONObject jsonObject = new JSONObject((String) response);
        if (jsonObject.getBoolean("success")) {

          view.getUserList();
          view.getSelectedUsers();

          // Parsing runs off the main thread. The task keeps this presenter and reads its view
          // only in onPostExecute, so a detach before then drops the parsed users.
          new ParentListTask(this).execute(jsonObject.getJSONArray("result"));
          return;
        } else {
          view.setRefreshing(false);
          ToastUtils.showMessage(view.getRoot(), jsonObject.getString("message"));
          return;
        }
      } catch (JSONException e) {
        e.printStackTrace();
        view.setRefreshing(false);
      }
    } else {
      view.setRefreshing(false);
    }
    ToastUtils.showMessage(view.getRoot(), R.string.internet_error);
  }


  void loadParents(int pageNo) {
    view.setRefreshing(true);
    ApiRequest.getChatUsers(view.getContext(), view.getUserInfo(), 2, pageNo, view.getSpecificationId(), this::onParentsResponse);
  }

  public void detach() {
    this.view = null;
  }

  static class ParentListTask extends AsyncTask<JSONArray, Void, Void> {
    private ParentListPresenter presenter;
    private final List<ChatUser> parsedUsers = new ArrayList<>();

    private ParentListTask(ParentListPresenter presenter) {
      this.presenter = presenter;
    }

    @Override
    protected Void doInBackground(JSONArray... params) {
      JSONArray result = params[0];
      JSONObject jsonObject;
      ChatUser chatUser;
      for (int i = 0; i < result.length(); i++) {
        try {
          jsonObject = result.getJSONObject(i);
          chatUser = new ChatUser();
          chatUser.userId = jsonObject.getInt("parent_id");
          chatUser.groupId = 5;
          chatUser.email = "Parent";
          // displayName takes the father's name, while phone and avatarUrl take the student's name
          // and image.
          chatUser.displayName = jsonObject.getString("father_name");
          chatUser.lastSeen = "";
          chatUser.phone = jsonObject.getString("student_name");
          chatUser.avatarUrl = jsonObject.getString("stu_image");
          parsedUsers.add(chatUser);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      if (presenter.view == null) return;
      for (ChatUser user : parsedUsers) {
        // Every parsed user also goes into the selected list.
        presenter.view.getUserList().add(user);
        presenter.view.getSelectedUsers().add(user);
      }
      presenter.view.setRefreshing(false);
      presenter.view.getAdapter().notifyDataSetChanged();
    }
  }
}
