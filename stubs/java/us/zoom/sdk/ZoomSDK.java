// Stand-in for the Zoom SDK (us.zoom.sdk.ZoomSDK): initialising checks its parameters (a JWT token and a
// domain are needed) and reports the result to the listener on the main thread; once initialised it
// hands out the meeting service stand-in.
package us.zoom.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class ZoomSDK {
    public static final int ERROR_SUCCESS = 0;
    public static final int ERROR_INVALID_ARGUMENTS = 2;

    private static ZoomSDK instance;
    private boolean initialized;
    private final MeetingService meetingService = new MeetingService();
    private final MeetingSettingsHelper settingsHelper = new MeetingSettingsHelper();

    public static synchronized ZoomSDK getInstance() {
        if (instance == null) instance = new ZoomSDK();
        return instance;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void initialize(Context context, ZoomSDKInitializeListener listener, ZoomSDKInitParams params) {
        int error = params == null || TextUtils.isEmpty(params.jwtToken) || TextUtils.isEmpty(params.domain)
                ? ERROR_INVALID_ARGUMENTS : ERROR_SUCCESS;
        if (error == ERROR_SUCCESS) initialized = true;
        new Handler(Looper.getMainLooper()).post(() -> listener.onZoomSDKInitializeResult(error, 0));
    }

    /** The meeting service, or null before initialising. */
    public MeetingService getMeetingService() {
        return initialized ? meetingService : null;
    }

    public MeetingSettingsHelper getMeetingSettingsHelper() {
        return settingsHelper;
    }
}
