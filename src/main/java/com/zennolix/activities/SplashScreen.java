/*
 * Shows the splash background scaled to the screen and makes sure a device id is stored. After 2.5
 * seconds it opens either the home screen or the login screen. A stored user id and role id, both
 * positive, select the home route. The login route uses a shared-element transition on the logo.
 * Either way the splash finishes itself. Pending navigation is removed when the activity is
 * destroyed.
 */
package com.zennolix.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;

import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.activities.login.Login;
import com.zennolix.common.ESchoolApp;
import com.zennolix.ho.R;

import cache.AlmanacCache;

import user.UserInfo;

import app.util.ViewUtils2;

public class SplashScreen extends AppCompatActivity {

    private Context appContext;
    private UserInfo sessionManager;
    /**
     * Created once per activity, so onDestroy can remove the delayed navigation that was posted to
     * it.
     */
    private final Handler navigationHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        appContext = this;
        sessionManager = UserInfo.getInstance(this);

        ((ESchoolApp) getApplication()).cancelNotifications();

        Resources res = getResources();

        try {
            // A new id is generated only when none is stored, so the value stays stable across
            // later launches.
            if (sessionManager.getDeviceId().length() < 1) {
                String uid = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                // Fall back to a timestamp when no Android ID is available
                if (uid == null) {
                    uid = "" + System.currentTimeMillis();
                }
                sessionManager.setDeviceId(uid);
            }

            int width = res.getDisplayMetrics().widthPixels;
            int height = res.getDisplayMetrics().heightPixels;

            // The background is decoded against the screen's pixel width and height. If it fails,
            // the exception is only printed, and navigation below still runs.
            BitmapDrawable backgroundImage = new BitmapDrawable(res, ViewUtils2.decodeSampledBitmap(res, R.drawable.splash_bg, width, height));
            ViewUtils2.setViewBackground(findViewById(R.id.bgView), backgroundImage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (ESchoolApp.hasLmRestrictions) {
            ((ImageView) findViewById(R.id.logo)).setImageResource(0);
        }

        final Runnable r = new Runnable() {
            public void run() {
                // Only role id 4 refreshes the almanac cache before the home screen opens.
                if (sessionManager.getUserId() > 0 && sessionManager.getRoleId() > 0) {
                    if (sessionManager.getRoleId() == 4) {
                        AlmanacCache.getInstance(appContext).refresh();
                    }
                    startActivity(new Intent(appContext, HomeScreen.class));
                } else {
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(SplashScreen.this, findViewById(R.id.logo), getString(R.string.app_name));
                    ContextCompat.startActivity(appContext, new Intent(appContext, Login.class), options.toBundle());
                }
                // Finishing the splash means Back from the next screen does not return here.
                finish();
            }
        };

        navigationHandler.postDelayed(r, 2500);
    }

    @Override
    protected void onDestroy() {
        // Removes the pending navigation, so leaving the splash early does not start another
        // screen later.
        navigationHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

    }
}
