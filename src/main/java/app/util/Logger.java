package app.util;

import android.util.Log;

/**
 * Debug log for the app's own messages, under one tag.
 */
public class Logger {
    private static final String TAG = "ESchool";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
