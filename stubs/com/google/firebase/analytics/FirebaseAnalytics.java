// Stand-in for Firebase Analytics (not rebuilt here): events are logged with android.util.Log, nothing is sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
    /** Stand-in test hook: names of all logged events, in order; a test may clear it. */
    public static final List<String> loggedEvents = new CopyOnWriteArrayList<>();
    private FirebaseAnalytics() {}
    public static FirebaseAnalytics getInstance(Context context) { return INSTANCE; }

    public void logEvent(String name, Bundle params) {
        loggedEvents.add(name);
        Log.i(TAG, "logEvent " + name + (params == null ? "" : " " + params));
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        Log.i(TAG, "setAnalyticsCollectionEnabled " + enabled);
    }
}
