// Stand-in for Firebase Crashlytics (not rebuilt here): calls are logged with android.util.Log, nothing is sent.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private FirebaseCrashlytics() {}
    public static FirebaseCrashlytics getInstance() { return INSTANCE; }
    /**
     * Keys are only logged, never kept, whereas the library attaches them to later crash reports.
     */
    public void setCustomKey(String key, boolean value) { Log.i(TAG, "setCustomKey " + key + "=" + value); }
    public void setCustomKey(String key, int value) { Log.i(TAG, "setCustomKey " + key + "=" + value); }
    public void setCustomKey(String key, String value) { Log.i(TAG, "setCustomKey " + key + "=" + value); }
    public void log(String message) { Log.i(TAG, "log " + message); }
    public void recordException(Throwable throwable) { Log.w(TAG, "recordException", throwable); }
    public void setCrashlyticsCollectionEnabled(boolean enabled) { Log.i(TAG, "setCrashlyticsCollectionEnabled " + enabled); }
}
