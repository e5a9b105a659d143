/*
 * Lists the accounts linked to a mobile number and a school code, and signs in with the one the
 * user picks. onViewCreated binds the views and calls loadUsers, whose reply fills users from
 * result.loginDetails. The reply then attaches a two-column grid UserLoginAdapter, which reads
 * users through UserListView. Choosing a user stores the name and mobile number from the fragment
 * arguments in UserInfo and hands that user's school code, user name and password to the host
 * activity's login action. The arguments must contain name, mobile_no and school_code.
 */
package guestlogin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennolix.activities.BaseActivity;
import com.zennolix.ho.R;
import com.zennolix.networkOperations.ApiRequest;

import java.util.ArrayList;

import user.UserInfo;
import network.NetworkUtils;
import app.util.ToastUtils;
import login.LoginView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginListFragment extends Fragment implements UserListView {
  /**
   * Set in onDestroyView so that a late reply in loadUsers is ignored, and reset in onViewCreated
   * when a new view is built.
   */
  private boolean isViewDestroyed = false;
  private RecyclerView recyclerView;
  private ProgressBar loader;
  /**
   * Belongs to the fragment rather than the view, and loadUsers appends to it without clearing it
   * first.
   */
  private final ArrayList<JSONObject> users = new ArrayList<>();
  private FrameLayout loaderContainer;

  private void loadUsers() {
    ApiRequest.getUsersLoginDetails((BaseActivity) requireActivity(), requireArguments().getString("school_code"),
      requireArguments().getString("mobile_no"),
      new ApiRequest.ApiRequestListener() {
        @Override
        public void result(boolean success, Object result) {
          if (isViewDestroyed) {
            return;
          }
          loader.setVisibility(View.GONE);
          // Shown when the request fails or parsing throws; a successful reply replaces it with
          // the server message, which is an empty string if the reply has none.
          String message = getString(R.string.internet_error);
          if (success) {
            try {
              JSONObject response = new JSONObject((String) result);
              message = response.optString("message");
              if (response.optInt("code") == 200) {
                JSONObject resultObj = response.getJSONObject("result");
                JSONArray usersJSON = resultObj.getJSONArray("loginDetails");
                for (int i = 0; i < usersJSON.length(); i++) {
                  users.add(usersJSON.getJSONObject(i));
                }
                // The adapter is created only after the list is filled, so until then the
                // RecyclerView has no adapter.
                setAdapter();
                return;
              }
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
          ToastUtils.showToast(requireActivity(), message);
        }
      });
  }

  private void onBackClick(final View v) {
    v.setClickable(false);
    requireActivity().onBackPressed();
  }

  private void setAdapter() {
    recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 2));
    recyclerView.setAdapter(new UserLoginAdapter(this));
  }

  /**
   * Expects a View visibility constant such as View.VISIBLE or View.GONE and applies it to the
   * loader overlay.
   */
  public void setLoaderVisibility(int visible) {
    loaderContainer.setVisibility(visible);
  }

  @Override
  public ArrayList<JSONObject> getUsers() {
    return users;
  }

  @Override
  public void onUserSelected(JSONObject user) {
    // The host activity must implement LoginView or the cast throws; if the user object lacks a
    // field, the JSONException catch is reached and no login happens.
    try {
      if (NetworkUtils.isConnected(requireActivity())) {
        UserInfo userInfo = UserInfo.getInstance(requireContext());
        userInfo.setMobileNo(requireArguments().getString("mobile_no"));
        userInfo.setName(requireArguments().getString("name"));
        ((LoginView)requireActivity()).getLoginAction().login(requireContext(), user.getString("school_code"), user.getString("user_name"), user.getString("password"),
          true);
      } else {
        ToastUtils.showToast(requireContext(), R.string.internet);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_login_user_list, container, false);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    isViewDestroyed = true;
  }

  @Override
  public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    isViewDestroyed = false;
    Toolbar toolbar = view.findViewById(R.id.toolbar);

    loaderContainer = view.findViewById(R.id.flLoader);
    loader = view.findViewById(R.id.mLoader);
    recyclerView = view.findViewById(R.id.mRecyclerView);

    toolbar.setTitle(R.string.user_login_details);
    toolbar.setNavigationOnClickListener(this::onBackClick);
    loadUsers();
  }
}
