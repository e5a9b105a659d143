// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics): records each event
// (name and parameters) in this device's log; nothing is sent anywhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle parameters) {
        Log.i("FirebaseAnalytics", name + " " + (parameters == null ? "{}" : parameters.toString()));
    }
}
