/*
 * Lets a signed-in user change their password. The click handler checks the three fields against
 * each other and against the password kept in userInfo. submitPasswordChange then posts the user
 * id and new password as form data, and on a success response stores the new password locally and
 * closes the screen. Role id 100 is sent to a different endpoint with the current school from
 * SchoolCache; other roles use the school code in userInfo. Events stay disabled and the loader
 * visible from submission until the callback's onFinish.
 */
package com.zennolix.activities.password;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.zennolix.activities.BaseActivity;
import com.zennolix.common.ESchoolApp;
import com.zennolix.customViews.MyEditText;
import com.zennolix.ho.R;
import com.zennolix.networkOperations.NetworkRequest;

import schooldata.SchoolCache;

import app.util.ToastUtils;
import app.util.ViewUtils2;

import network.ApiCallback;
import network.NetworkUtils;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends BaseActivity {
    private Toolbar toolbar;
    private MyEditText tvCurrentPWD, tvNewPWD, tvConfirmPWD;
    private ProgressBar loader;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        setGUI();
        // Must follow setGUI, because toolbar is null until setGUI assigns it.
        setupToolbar();
    }

    public void setupToolbar() {
        toolbar.setElevation(sizes.scaleInt(20));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar's up arrow behaves exactly like the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void setGUI() {
        toolbar = findViewById(R.id.toolbar);
        tvCurrentPWD = (MyEditText) findViewById(R.id.tvCurrentPWD);
        tvNewPWD = (MyEditText) findViewById(R.id.tvNewPWD);
        tvConfirmPWD = (MyEditText) findViewById(R.id.tvConfirmPWD);
        loader = (ProgressBar) findViewById(R.id.loader);

        Resources res = getResources();
        int deviceWidth = res.getDisplayMetrics().widthPixels;
        int deviceHeight = res.getDisplayMetrics().heightPixels;

        // The background bitmap is decoded to about screen size, and skipped when the app-wide
        // noBackground flag is set.
        if (!ESchoolApp.noBackground) {
            Drawable bgDrawable = new BitmapDrawable(res, ViewUtils2.decodeSampledBitmap(res, R.drawable.splash_bg, deviceWidth, deviceHeight));
            ViewUtils2.setViewBackground(findViewById(R.id.root), bgDrawable);
        }

        findViewById(R.id.tvChangePassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks in order: current password entered, current equal to the stored password
                // with no trimming, new at least 3 characters, confirm entered, new equal to
                // confirm exactly, network up. The first failure shows its toast; e.g. new "abc"
                // with confirm "abc " fails on the mismatch because nothing is trimmed.
                int errorMsg;
                if (tvCurrentPWD.length() > 0) {
                    if (tvCurrentPWD.getText().toString().equals(userInfo.getPassword())) {
                        // A new password under 3 characters reuses the please-enter-new-password
                        // message.
                        if (tvNewPWD.length() > 0 && tvNewPWD.length() > 2) {
                            if (tvConfirmPWD.length() > 0) {
                                if (tvNewPWD.getText().toString().equals(tvConfirmPWD.getText().toString())) {
                                    if (NetworkUtils.isConnected(mContext)) {
                                        submitPasswordChange();
                                    } else {
                                        errorMsg = R.string.internet;
                                        ToastUtils.showToast(mContext, errorMsg);
                                    }
                                } else {
                                    errorMsg = R.string.new_password_and_confirm_password_dont_match;
                                    ToastUtils.showToast(mContext, errorMsg);
                                }
                            } else {
                                errorMsg = R.string.please_enter_confirm_password;
                                ToastUtils.showToast(mContext, errorMsg);
                            }
                        } else {
                            errorMsg = R.string.please_enter_new_password;
                            ToastUtils.showToast(mContext, errorMsg);
                        }
                    } else {
                        errorMsg = R.string.current_password_doesnt_match;
                        ToastUtils.showToast(mContext, errorMsg);
                    }
                } else {
                    errorMsg = R.string.please_enter_current_password;
                    ToastUtils.showToast(mContext, errorMsg);
                }
            }
        });
    }

    private void submitPasswordChange() {
        // Blocks input until onFinish re-enables it, so a second tap cannot send a second request.
        disableEvents();
        loader.setVisibility(View.VISIBLE);

        FormBody.Builder formDataBuilder = new FormBody.Builder();
        // The int id is concatenated onto an empty string to give the form's text value.
        formDataBuilder.add("user_id", "" + userInfo.getUserId());
        formDataBuilder.add("password", tvNewPWD.getText().toString());
        FormBody formdata = formDataBuilder.build();

        ApiCallback callback = new ApiCallback() {
            @Override
            public void onFailure() {
                ToastUtils.showToast(mContext, R.string.internet_error);
            }

            @Override
            public void onFinish() {
                enableEvents();
                loader.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(Object result) {
                try {
                    // getBoolean or getString throws JSONException when a key is missing or the
                    // body is not JSON; the catch shows that exception's message as the toast.
                    JSONObject jsonObject = new JSONObject((String) result);
                    if (jsonObject.getBoolean("success")) {
                        // The local copy is updated only on success, since the click check
                        // compares against it next time.
                        userInfo.setPassword(tvNewPWD.getText().toString());
                        ToastUtils.showToast(mContext, jsonObject.getString("message"));
                        onBackPressed();
                    } else {
                        ToastUtils.showToast(mContext, jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(mContext, e.getMessage());
                }
            }
        };

        NetworkRequest request = new NetworkRequest(this, callback);
        String url = "";
        String schoolCode = "";
        // Role id 100 picks both a different path and the school code from SchoolCache's current
        // school instead of userInfo.
        if (userInfo.getRoleId() == 100) {
            url = "v1/login/changePassword.json";
            schoolCode = SchoolCache.getInstance(userInfo).getCurrentSchool().schoolCode;
        } else {
            url = "users/change_password";
            schoolCode = userInfo.getSchoolCode();
        }
        request.execute(url, schoolCode, formdata, false, NetworkRequest.ApiTarget.APP1);
    }
}
