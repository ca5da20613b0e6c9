// Stand-in for Firebase Performance Monitoring (not rebuilt here): traces are logged with android.util.Log, nothing is sent.
package com.google.firebase.perf;

import android.util.Log;
import com.google.firebase.perf.metrics.Trace;

public class FirebasePerformance {
    private static final FirebasePerformance INSTANCE = new FirebasePerformance();
    private FirebasePerformance() {}
    public static FirebasePerformance getInstance() { return INSTANCE; }
    public Trace newTrace(String traceName) { return new Trace(traceName); }

    public void setPerformanceCollectionEnabled(boolean enabled) {
        Log.i("FirebasePerformance", "setPerformanceCollectionEnabled " + enabled);
    }
}
