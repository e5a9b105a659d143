/*
 * Lets an adapter read the list of user JSON objects and report which user was tapped.
 */
package guestlogin;

import java.util.ArrayList;

import org.json.JSONObject;

public interface UserListView {
  ArrayList<JSONObject> getUsers();
  void onUserSelected(JSONObject user);
}
