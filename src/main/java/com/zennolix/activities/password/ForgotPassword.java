/*
 * Runs a two-step password reset embedded in the Login screen. The form step sends school code and
 * username; the reply's user id and code are kept in fields, and showOtpStep slides to the second
 * page. There onChangeClick checks the typed code against the stored one before changePassword
 * sends the new password. On success fillLoginAndReturn passes the credentials to Login and slides
 * back. The destroyed flag, set in onDestroyView and onDestroy and cleared in onViewCreated, makes
 * network callbacks that arrive later return before touching views.
 */
package com.zennolix.activities.password;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennolix.activities.login.Login;
import com.zennolix.customViews.MyEditText;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.networkOperations.ApiRequest;

import app.fragments.BaseRecordFragment;

import app.util.ToastUtils;

import network.NetworkUtils;

import org.json.JSONObject;

public class ForgotPassword extends BaseRecordFragment {

    private ViewAnimator viewAnimator;
    private MyEditText schoolCodeField, usernameField,
            otpField, passwordField, confirmPasswordField;
    private ProgressBar loader, changeLoader;
    private MyTextView backView, messageView;
    private Login loginActivity;
    /**
     * Set in both onDestroyView and onDestroy, so callbacks are ignored as soon as the view goes,
     * even if the fragment itself lives on.
     */
    private boolean destroyed = false;
    /**
     * Both stay null until a forgot request succeeds; before then equals(null) in onChangeClick is
     * false, so any typed code is reported as not matching.
     */
    private String otpCode, userId;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forgot_password, container, false);
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        destroyed = true;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reset here because the fragment's view can be created again after onDestroyView set it.
        destroyed = false;
        // Casts the host to Login, so this fragment only works inside the Login activity and
        // throws a ClassCastException elsewhere.
        loginActivity = (Login) getActivity();

        viewAnimator = (ViewAnimator) view.findViewById(R.id.mViewAnimator);
        schoolCodeField = (MyEditText) view.findViewById(R.id.schoolCode);
        usernameField = (MyEditText) view.findViewById(R.id.username);
        otpField = (MyEditText) view.findViewById(R.id.otp);
        passwordField = (MyEditText) view.findViewById(R.id.password);
        confirmPasswordField = (MyEditText) view.findViewById(R.id.confirmPassword);
        backView = (MyTextView) view.findViewById(R.id.tvBack);
        messageView = (MyTextView) view.findViewById(R.id.tvMsg);
        loader = (ProgressBar) view.findViewById(R.id.loader);
        changeLoader = (ProgressBar) view.findViewById(R.id.loader1);

        view.findViewById(R.id.forgot).setOnClickListener(v -> onForgotClick(v));
        view.findViewById(R.id.changePassword).setOnClickListener(v -> onChangeClick(v));
        backView.setOnClickListener(v -> onBackClick(v));
    }

    private void onForgotClick(View v) {
        // School code then username must be non-blank after trimming, then the network must be up;
        // the first failure shows its toast.
        if (schoolCodeField.length() > 0 && schoolCodeField.getText().toString().trim().length() > 0) {
            if (usernameField.length() > 0 && usernameField.getText().toString().trim().length() > 0) {
                if (NetworkUtils.isConnected(mContext)) {
                    forgotPassword(v);
                } else {
                    ToastUtils.showToast(mContext, R.string.internet);
                }
            } else {
                ToastUtils.showToast(mContext, R.string.please_enter_username);
            }
        } else {
            ToastUtils.showToast(mContext, R.string.please_enter_your_school_code);
        }
    }

    private void onChangeClick(View v) {
        if (otpField.length() > 0) {
            // The code is compared untrimmed and case-sensitively, unlike Login's dialog, which
            // trims and ignores case.
            if (otpField.getText().toString().equals(otpCode)) {
                // Needs at least 3 characters both raw and trimmed, so "  ab" (length 4, trimmed
                // 2) is refused.
                if (passwordField.length() > 2 && passwordField.getText().toString().trim().length() > 2) {
                    if (confirmPasswordField.length() > 0 && confirmPasswordField.getText().toString().trim().length() > 0) {
                        // Compared after trimming, so "abc" and "abc " count as equal here.
                        if (passwordField.getText().toString().trim().equals(confirmPasswordField.getText().toString().trim())) {
                            if (NetworkUtils.isConnected(mContext)) {
                                changePassword(v);
                            } else {
                                ToastUtils.showToast(mContext, R.string.internet);
                            }
                        } else {
                            ToastUtils.showToast(mContext, R.string.new_password_and_confirm_password_dont_match);
                        }
                    } else {
                        ToastUtils.showToast(mContext, R.string.please_enter_confirm_password);
                    }
                } else {
                    ToastUtils.showToast(mContext, R.string.please_enter_new_password);
                }
            } else {
                ToastUtils.showToast(mContext, R.string.your_verfication_does_not_match);
            }
        } else {
            ToastUtils.showToast(mContext, R.string.please_enter_otp);
        }
    }

    private void onBackClick(View v) {
        showFormStep();
    }

    private void showOtpStep() {
        viewAnimator.setInAnimation(mContext, R.anim.slide_up_in);
        viewAnimator.setOutAnimation(mContext, R.anim.slide_up_out);
        viewAnimator.showNext();
    }

    private void showFormStep() {
        viewAnimator.setInAnimation(mContext, R.anim.slide_down_in);
        viewAnimator.setOutAnimation(mContext, R.anim.slide_down_out);
        viewAnimator.showPrevious();
    }

    /**
     * Login calls this from onBackPressed and ignores back while it returns true, that is, while
     * the current child is not the rlForgot page.
     */
    public boolean isNotOnForgotStep() {
        return viewAnimator.getCurrentView().getId() != R.id.rlForgot;
    }

    private void changePassword(final View v) {
        // Disables the activity and this button, and hides the back link, so nothing can leave or
        // resend while the request runs.
        loginActivity.disableEvents();
        v.setClickable(false);
        backView.setVisibility(View.GONE);
        changeLoader.setVisibility(View.VISIBLE);

        ApiRequest.changePassword(mContext, schoolCodeField.getText().toString(), passwordField.getText().toString().trim(),
                userId, (success, result) -> {
                    if (destroyed) return;
                    loginActivity.enableEvents();
                    v.setClickable(true);
                    backView.setVisibility(View.VISIBLE);
                    changeLoader.setVisibility(View.GONE);
                    // Three outcomes: success with a true success field schedules the return to
                    // the form; a false field shows the server's message; a failed call or
                    // unparsable body falls through to the internet_error toast.
                    if (success) {
                        try {
                            JSONObject jsonObject = new JSONObject((String) result);
                            if (jsonObject.getBoolean("success")) {
                                // The back link is blocked during the 300 ms wait so the user
                                // cannot slide the page away before fillLoginAndReturn runs.
                                backView.setClickable(false);
                                backView.postDelayed(() -> fillLoginAndReturn(), 300);
                                ToastUtils.showToast(mContext, jsonObject.getString("message"));
                                return;
                            } else {
                                ToastUtils.showToast(mContext, jsonObject.getString("message"));
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    ToastUtils.showToast(mContext, R.string.internet_error);
                });
    }

    /**
     * Passes the trimmed password, matching what was sent to the server. showFormStep resets this
     * fragment to its first page, while fillCredentials switches Login back to its form.
     */
    private void fillLoginAndReturn() {
        loginActivity.fillCredentials(schoolCodeField.getText().toString(), usernameField.getText().toString().trim(), passwordField.getText().toString().trim());
        showFormStep();
        backView.setClickable(true);
    }

    /**
     * Called by Login before it shows this page, and relies on onViewCreated having bound the
     * field.
     */
    public void setSchoolCode(String schoolCode) {
        schoolCodeField.setText(schoolCode);
    }

    public void setUsername(String username) {
        usernameField.setText(username);
    }

    /**
     * Disables the activity and button while waiting. On success the message, user id and code are
     * stored before showOtpStep moves on. When the call itself fails, the loader and button are
     * restored but no message is shown.
     */
    private void forgotPassword(final View v) {
        loginActivity.disableEvents();
        v.setClickable(false);
        loader.setVisibility(View.VISIBLE);
        ApiRequest.forgotPassword(mContext, schoolCodeField.getText().toString(), usernameField.getText().toString().trim(),
                (success, result) -> {
                    if (destroyed) return;
                    loginActivity.enableEvents();
                    v.setClickable(true);
                    loader.setVisibility(View.GONE);
                    if (success) {
                        try {
                            JSONObject jsonObject = new JSONObject((String) result);
                            if (jsonObject.getBoolean("success")) {
                                messageView.setText(jsonObject.getString("message"));
                                // A missing result object or key throws, which the catch turns
                                // into the internet_error toast without changing page.
                                JSONObject resultObject = jsonObject.getJSONObject("result");
                                userId = resultObject.getString("user_id");
                                otpCode = resultObject.getString("OTP");
                                showOtpStep();
                            } else {
                                ToastUtils.showToast(mContext, jsonObject.getString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showToast(mContext, R.string.internet_error);
                        }
                    }
                });
    }
}
