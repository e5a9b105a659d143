/*
 * Runs the sign-in screen. Fields are prefilled from the stored userInfo, and attemptLogin hands
 * valid input to the LoginPresenter, which reports back through the LoginView callbacks setLoading
 * and showOtp. A ViewSwitcher flips between the login form and an embedded ForgotPassword
 * fragment, which returns new credentials through fillCredentials. When a code check is requested,
 * the user and role ids in userInfo stay zeroed until the typed code matches. openHomeScreen then
 * replaces the whole task with HomeScreen, and the switch-user and guest flows overlay fragments
 * on the activity_login container.
 */
package com.zennolix.activities.login;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zennolix.activities.BaseActivity;
import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.activities.password.ForgotPassword;
import com.zennolix.customViews.MyEditText;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.networkOperations.ApiRequest;
import com.zennolix.notification.BirthdayReceiver;

import login.LoginAction;
import login.LoginPresenter;
import login.LoginView;

import app.util.KeyboardUtils;
import app.util.ToastUtils;
import app.util.ViewUtils2;

import guestlogin.GuestLoginFragment;
import guestlogin.UserLoginListFragment;

import network.NetworkUtils;

public class Login extends BaseActivity implements LoginView, View.OnClickListener, View.OnFocusChangeListener {

    private MyEditText schoolCodeField, emailField, passwordField;
    private ViewSwitcher viewSwitcher;
    private Button signInButton;
    private ProgressBar loader;
    /**
     * Typed as the LoginAction interface and created in onCreate, so getLoginAction returns null
     * before onCreate has run.
     */
    private LoginAction presenter;
    /**
     * Looked up from the layout in setGUI rather than created here; it stays null if
     * R.id.mForgotPassword holds no fragment, which onBackPressed allows for.
     */
    private ForgotPassword forgotPasswordFragment;

    @Override
    public LoginAction getLoginAction() {
        return presenter;
    }

    @Override
    public void showOtp(int type, final String code, String msg) {
        // Only type 1 opens the code dialog; every other value goes straight to the home screen
        // with the ids left as the presenter set them.
        if (type == 1) {
            showOtpDialog(code, msg);
        } else {
            openHomeScreen();
        }
    }

    @Override
    public BaseActivity getActivity() {
        return this;
    }

    @Override
    public void onBackPressed() {
        // back is ignored while the forgot password fragment is past its first step
        if (forgotPasswordFragment != null && forgotPasswordFragment.isNotOnForgotStep()) {
            return;
        }
        // On the form page (rlLogin) back leaves the activity normally; on the other page of the
        // switcher it slides back to the form instead.
        if (viewSwitcher.getCurrentView().getId() == R.id.rlLogin) {
            super.onBackPressed();
        } else {
            viewSwitcher.showPrevious();
        }
    }

    private void showSwitchUserFragment() {
        // Only acts when the launching intent carries is_switch. The list fragment replaces
        // whatever is in activity_login and receives the current user's name, mobile number and
        // school code. commitAllowingStateLoss lets the commit go through even after state was
        // saved, but the transaction can then be lost on restore.
        if (getIntent().getBooleanExtra("is_switch", false)) {
            Fragment mLoginFragment = new UserLoginListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("name", userInfo.getName());
            bundle.putString("mobile_no", userInfo.getMobileNo());
            bundle.putString("school_code", userInfo.getSchoolCode());
            mLoginFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_login, mLoginFragment, UserLoginListFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Only the sign-in button registers this listener, so every click here is a login attempt.
     */
    @Override
    public void onClick(View v) {
        attemptLogin();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // 1024 * 1024 * 100 gives 104,857,600 for the inherited limit.
        FILE_MAX_SIZE = 1024 * 1024 * 100;
        presenter = new LoginPresenter(this);
        setGUI();
        applyTypeface();
        // These run after setGUI, so on recreation the saved entries overwrite the userInfo
        // prefill; a missing key sets the field from a null string.
        if (savedInstanceState != null) {
            schoolCodeField.setText(savedInstanceState.getString("SchoolCode"));
            emailField.setText(savedInstanceState.getString("email"));
            passwordField.setText(savedInstanceState.getString("password"));
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus wipes the password, so a prefilled stored password has to be retyped once
        // the user taps the field.
        if (hasFocus) {
            passwordField.setText("");
        }
    }

    /**
     * Must run before applyTypeface, which reads signInButton assigned here, and before any login
     * attempt, since it binds every field.
     */
    public void setGUI() {
        Resources res = getResources();
        int deviceWidth = res.getDisplayMetrics().widthPixels;
        int deviceHeight = res.getDisplayMetrics().heightPixels;

        // The background is decoded down to roughly screen size to limit memory, and is skipped
        // entirely when the no_login_bg flag is true.
        if (!res.getBoolean(R.bool.no_login_bg)) {
            View bgView = findViewById(R.id.bgView);
            Drawable d = new BitmapDrawable(res, ViewUtils2.decodeSampledBitmap(res, R.drawable.loginbg, deviceWidth, deviceHeight));
            ViewUtils2.setViewBackground(bgView, d);
        }

        viewSwitcher = findViewById(R.id.mViewSwitcher);
        schoolCodeField = (MyEditText) findViewById(R.id.schoolCode);
        emailField = (MyEditText) findViewById(R.id.email);
        passwordField = (MyEditText) findViewById(R.id.password);
        signInButton = (Button) findViewById(R.id.sign_in);
        loader = findViewById(R.id.loader);
        signInButton.setOnClickListener(this);

        schoolCodeField.setText(userInfo.getSchoolCode());
        // Puts the cursor after the prefilled school code so typing appends rather than inserts at
        // the start.
        if (schoolCodeField.length() > 0) {
            schoolCodeField.setSelection(schoolCodeField.length());
        }
        emailField.setText(userInfo.getUsername());
        passwordField.setText(userInfo.getPassword());

        passwordField.setOnFocusChangeListener(this);

        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Fires for a hardware Enter key or the keyboard's Done action; returning true
                // consumes the event so the field does not also handle it.
                if (((keyEvent != null) && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (id == EditorInfo.IME_ACTION_DONE)) {
                    KeyboardUtils.hideKeyboard(mContext);
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        findViewById(R.id.tvForgotPassword).setOnClickListener(v -> showForgotPassword(v));
        forgotPasswordFragment = (ForgotPassword) getSupportFragmentManager().findFragmentById(R.id.mForgotPassword);

        if (res.getBoolean(R.bool.is_guest_login)) {
            TextView tvGuest = (TextView) findViewById(R.id.tvGuestLogin);
            tvGuest.setVisibility(View.VISIBLE);
            findViewById(R.id.ivCircle).setVisibility(View.VISIBLE);
            tvGuest.setOnClickListener(v -> showGuestLogin(v));
        }

        // Called last so the switch-user list is laid over a fully wired form.
        showSwitchUserFragment();
    }

    private void showForgotPassword(final View view) {
        // Clicks are blocked for 200 ms so a quick double tap cannot call showNext twice and skip
        // past the forgot page.
        view.setClickable(false);
        view.postDelayed(() -> enableClickAfterDelay(view), 200);

        // Copies the school code and trimmed username into the fragment so they need not be
        // retyped; an empty or blank field leaves the fragment's own value untouched.
        if (schoolCodeField.length() > 0) {
            forgotPasswordFragment.setSchoolCode(schoolCodeField.getText().toString());
        }
        if (emailField.length() > 0) {
            String emailId = emailField.getText().toString().trim();
            if (emailId.length() > 0) {
                forgotPasswordFragment.setUsername(emailId);
            }
        }
        viewSwitcher.showNext();
    }

    /**
     * Static and touches only the given view, so the posted lambda holds no extra state.
     */
    private static void enableClickAfterDelay(final View view) {
        view.setClickable(true);
    }

    private void showGuestLogin(final View view) {
        view.setClickable(false);
        view.postDelayed(() -> enableClickAfterDelay(view), 200);

        Fragment fragment = new GuestLoginFragment();
        // Unlike the switch-user fragment, this one is added on top with a back-stack entry, so
        // back removes it and the form is still beneath.
        getSupportFragmentManager().beginTransaction().add(R.id.activity_login, fragment, "guest_login")
                .addToBackStack("guest_login").commitAllowingStateLoss();
    }

    public void applyTypeface() {
        signInButton.setTypeface(mCustomTypeFace.regularFont);
    }

    /**
     * Checks run in the order school code, username, password, network, and the first failure
     * shows its toast and stops. School code and username must be non-blank after trimming, but
     * the password is measured untrimmed and needs at least 3 characters, so "ab" is refused while
     * "ab " passes. Only the school code is lowercased before being sent.
     */
    public void attemptLogin() {
        if (schoolCodeField.length() > 0 && schoolCodeField.getText().toString().trim().length() > 0) {
            if (emailField.length() > 0 && emailField.getText().toString().trim().length() > 0) {
                if (passwordField.length() > 0 && passwordField.length() > 2) {
                    if (NetworkUtils.isConnected(mContext)) {
                        presenter.login(mContext, schoolCodeField.getText().toString().toLowerCase(), emailField.getText().toString(), passwordField.getText().toString(), false);
                    } else {
                        ToastUtils.showToast(mContext, R.string.internet);
                    }
                } else {
                    ToastUtils.showToast(mContext, R.string.please_enter_atleast_3_character_password);
                }
            } else {
                ToastUtils.showToast(mContext, R.string.please_enter_username);
            }
        } else {
            ToastUtils.showToast(mContext, R.string.please_enter_your_school_code);
        }
    }

    /**
     * Called by ForgotPassword after a reset. It writes to the fields and to userInfo so later
     * prefills use the new password, then showPrevious returns the switcher to the form.
     */
    public void fillCredentials(String schoolCode, String mobile_no, String password) {
        schoolCodeField.setText(schoolCode);
        emailField.setText(mobile_no);
        passwordField.setText(password);
        userInfo.setUsername(mobile_no);
        userInfo.setSchoolCode(schoolCode);
        userInfo.setPassword(password);
        viewSwitcher.showPrevious();
    }

    @Override
    public void setLoading(int visible) {
        // While the switch-user list is attached, its own loader takes the visibility instead of
        // the hidden form's loader; visible is a View visibility constant such as View.GONE.
        if (getSupportFragmentManager().findFragmentByTag(UserLoginListFragment.class.getSimpleName()) != null) {
            ((UserLoginListFragment) getSupportFragmentManager().findFragmentByTag(UserLoginListFragment.class.getSimpleName())).setLoaderVisibility(visible);
        } else {
            loader.setVisibility(visible);
        }
    }

    private void showOtpDialog(final String code, String msg) {
        final Login activity = this;
        // The ids are captured, then zeroed in userInfo, so the stored session holds no user until
        // verifyOtp puts them back.
        final int userId = userInfo.getUserId();
        final int userTypeId = userInfo.getRoleId();
        userInfo.setRoleId(0);
        userInfo.setUserId(0);

        final Dialog dialog = new Dialog(this, R.style.AppFullScreenDialog);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.setContentView(R.layout.fragment_verify_otp);

        View contentView = dialog.findViewById(R.id.cardView);
        // Card width is screen width minus size_30, e.g. a 1080 px screen with size_30 at 90 px
        // gives a 990 px card.
        contentView.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels - getResources().getDimensionPixelSize(R.dimen.size_30);

        final MyEditText edtOtp = (MyEditText) dialog.findViewById(R.id.edtOtp);
        MyTextView tvMsg = (MyTextView) dialog.findViewById(R.id.tvMsg);
        tvMsg.setVisibility(View.VISIBLE);
        tvMsg.setText(msg);

        Button verify = (Button) dialog.findViewById(R.id.btnVerifyOtp);
        verify.setOnClickListener(v -> activity.verifyOtp(edtOtp, code, dialog, userId, userTypeId, v));
        View tvCancel = dialog.findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(v -> activity.cancelOtpDialog(dialog, v));

        // Not cancelable, so only Verify or Cancel can close the dialog and the zeroed ids cannot
        // be left behind by a back press.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Compares the trimmed input with the code ignoring case. On a match the saved ids are
     * restored before openHomeScreen, which reads the role id; a wrong code keeps the dialog open.
     */
    private void verifyOtp(MyEditText edtOtp, String code, Dialog dialog, int userId, int userTypeId, View v) {
        KeyboardUtils.hideKeyboard(v.getContext());
        String otp = edtOtp.getText().toString().trim();
        if (otp.equalsIgnoreCase(code)) {
            dialog.dismiss();
            userInfo.setUserId(userId);
            userInfo.setRoleId(userTypeId);
            openHomeScreen();
        } else {
            ToastUtils.showToast(mContext, "Incorrect OTP");
        }
    }

    private void cancelOtpDialog(Dialog dialog, View v) {
        // Blocking the button stops a second tap, and clearing userInfo drops the pending login
        // along with the prefill data.
        v.setClickable(false);
        dialog.dismiss();
        userInfo.clear();
        // The form is usable again, as after a refused login.
        enableEvents();
        setLoading(View.GONE);
    }

    private void openHomeScreen() {
        if (getIntent().getBooleanExtra("is_switch", false)) {
            // In switch mode the previous account, whose id comes from the intent with 0 as
            // default, is logged out with no callback.
            ApiRequest.logout(this, getIntent().getIntExtra("user_id", 0), null);
        }
        zoom_app_key = "";
        zoom_app_secret = "";
        // The birthday schedule is set up only for role id 5.
        if (userInfo.getRoleId() == 5) {
            BirthdayReceiver.schedule(getApplicationContext(), true);
        }
        // NEW_TASK with CLEAR_TASK removes the login screen and everything under it, so back from
        // HomeScreen cannot return here.
        startActivity(new Intent(mContext, HomeScreen.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }
}
