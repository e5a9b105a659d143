// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics): records each event
// (name and parameters) on this device, in memory and in the log; nothing is sent anywhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private final List<String> names = new ArrayList<>();
    private final List<Bundle> params = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public synchronized void logEvent(String name, Bundle parameters) {
        Bundle copy = parameters == null ? new Bundle() : new Bundle(parameters);
        names.add(name);
        params.add(copy);
        Log.i("FirebaseAnalytics", name + " " + copy);
    }

    /** Names of the events logged so far, oldest first. */
    public synchronized List<String> getEventNames() {
        return new ArrayList<>(names);
    }

    public synchronized Bundle getEventParameters(int index) {
        return params.get(index);
    }
}
