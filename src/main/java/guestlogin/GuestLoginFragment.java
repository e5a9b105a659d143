/*
 * Runs a guest sign-in with a one-time code. The user enters a name and a mobile number, the
 * inputs are checked, and a request asks the server to send a code. The server's JSON reply
 * carries the code and a school code, which open a full-screen dialog where the user types the
 * code, and the typed code is compared locally with the returned one. On a match the dialog
 * closes, the top back-stack entry is popped, and UserLoginListFragment is added with the name,
 * mobile number and school code as arguments. isDestroyed lets late network replies be dropped
 * once the view is gone.
 */
package guestlogin;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.zennolix.activities.BaseActivity;
import com.zennolix.customViews.MyEditText;
import com.zennolix.ho.R;
import com.zennolix.networkOperations.ApiRequest;

import network.NetworkUtils;
import app.util.KeyboardUtils;
import app.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GuestLoginFragment extends Fragment {

  private Button sendOtpButton;
  /**
   * Set in onDestroyView and checked by onOtpResponse so that a reply arriving after the view is
   * gone does not touch the views of the destroyed layout.
   */
  private boolean isDestroyed = false;

  private void onBackClick(final View v) {
    v.setClickable(false);
    requireActivity().onBackPressed();
  }

  private void onOtpResponse(final String name, final String mobile, final boolean success, final Object result) {
    if (isDestroyed) return;
    // Re-enables the button that sendOtp disabled, whatever the outcome.
    sendOtpButton.setClickable(true);
    sendOtpButton.setText(R.string.send_otp);
    // Fallback text used when the request fails or the reply cannot be parsed.
    String message = getString(R.string.internet_error);
    if (success) {
      try {
        JSONObject response = new JSONObject((String) result);
        message = response.optString("message", message);
        // Only code 200 opens the dialog; any other code shows the server's message, or the
        // fallback text if the server sent none.
        if (response.optInt("code") == 200) {
          JSONObject jResult = response.getJSONObject("result");
          showOtpDialog(name, mobile, jResult.getString("otp"), jResult.getString("school_code"));
          return;
        }
      } catch (JSONException e) {
        // A malformed reply or a missing result field ends up here and falls through to the toast.
        e.printStackTrace();
      }
    }
    ToastUtils.showToast(requireActivity(), message);
  }

  private void onVerifyOtp(MyEditText etOTP, String otp, Dialog dialog, String name, String mobile, String schoolCode, View v) {
    hideKeyboard(etOTP.getWindowToken());
    // Compares the trimmed input with the code from the server reply, ignoring case.
    if (etOTP.getText().toString().trim().equalsIgnoreCase(otp)) {
      dialog.cancel();
      Fragment fragment = new UserLoginListFragment();
      Bundle args = new Bundle();
      args.putString("name", name);
      args.putString("mobile_no", mobile);
      args.putString("school_code", schoolCode);
      fragment.setArguments(args);
      // Pops the top back-stack entry before adding the user list, which is added under its class
      // name and also uses that name as its back-stack entry.
      requireActivity().getSupportFragmentManager().popBackStack();
      requireActivity().getSupportFragmentManager().beginTransaction()
        .add(R.id.activity_login, fragment, UserLoginListFragment.class.getSimpleName())
        .addToBackStack(UserLoginListFragment.class.getSimpleName()).commitAllowingStateLoss();
    } else {
      ToastUtils.showToast(requireActivity(), "Incorrect OTP");
    }
  }

  private static void onCancelOtp(Dialog dialog, View v) {
    v.setClickable(false);
    dialog.cancel();
  }

  private void sendOtp(String name, String mobile) {
    // The button stays disabled while the request is in flight, so repeated taps do not send
    // several codes.
    sendOtpButton.setClickable(false);
    sendOtpButton.setText(R.string.sending);
    ApiRequest.sendOtp((BaseActivity) requireActivity(), name, mobile, (success, result) -> onOtpResponse(name, mobile, success, result));
  }

  private void showOtpDialog(String name, String mobile, String otp, String schoolCode) {
    final Dialog dialog = new Dialog(requireContext(), R.style.AppFullScreenDialog);
    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    dialog.setContentView(R.layout.fragment_verify_otp);
    // Makes the dialog card as wide as the screen minus the size_30 dimension.
    dialog.findViewById(R.id.cardView).getLayoutParams().width = getResources().getDisplayMetrics().widthPixels - getResources().getDimensionPixelSize(R.dimen.size_30);
    MyEditText etOTP = dialog.findViewById(R.id.edtOtp);
    Button verify = dialog.findViewById(R.id.btnVerifyOtp);
    verify.setOnClickListener(view -> onVerifyOtp(etOTP, otp, dialog, name, mobile, schoolCode, view));
    dialog.findViewById(R.id.tvCancel).setOnClickListener(v -> onCancelOtp(dialog, v));
    // Tapping outside or pressing Back cannot dismiss the dialog; only a matching Verify or Cancel
    // closes it.
    dialog.setCancelable(false);
    dialog.show();
  }

  private void hideKeyboard(final IBinder windowToken) {
    final InputMethodManager manager = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    manager.hideSoftInputFromWindow(windowToken, 0);
  }

  private boolean validateInputs(String name, String mobile) {
    if (TextUtils.isEmpty(name)) {
      ToastUtils.showToast(requireActivity(), "Please enter your name");
    } else if (TextUtils.isEmpty(mobile) || mobile.length() < 10) {
      ToastUtils.showToast(requireActivity(), "Please enter valid mobile number");
    } else if (!NetworkUtils.isConnected(requireActivity())) {
      ToastUtils.showToast(requireActivity(), R.string.internet);
    } else {
      return true;
    }
    return false;
  }

  private void onSendOtpClick(MyEditText edtName, MyEditText edtMobile, View v) {
    KeyboardUtils.hideKeyboard(requireContext());
    // Both fields are trimmed before validation and again before sending, so surrounding spaces
    // never reach the request.
    if (validateInputs(edtName.getText().toString().trim(), edtMobile.getText().toString().trim())) {
      sendOtp(edtName.getText().toString().trim(), edtMobile.getText().toString().trim());
    }
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_guest_login, container, false);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    isDestroyed = true;
  }

  @Override
  public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    Toolbar toolbar = view.findViewById(R.id.toolbar);
    toolbar.setTitle(R.string.guest_login);
    MyEditText edtName = view.findViewById(R.id.edtName);
    MyEditText edtMobile = view.findViewById(R.id.edtMobile);
    sendOtpButton = view.findViewById(R.id.btnSendOtp);
    sendOtpButton.setOnClickListener(v -> onSendOtpClick(edtName, edtMobile, v));
    toolbar.setNavigationOnClickListener(this::onBackClick);
  }
}
