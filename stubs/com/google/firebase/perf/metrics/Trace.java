// Stand-in for Firebase Performance Monitoring (not rebuilt here): a named trace whose start/stop are logged, nothing is sent.
package com.google.firebase.perf.metrics;

import android.util.Log;
import java.util.HashMap;
import java.util.Map;

public class Trace {
    private final String name;
    private final Map<String, String> attributes = new HashMap<>();

    /** Public only in the stand-in (FirebasePerformance.newTrace makes it). */
    public Trace(String name) { this.name = name; }

    public void start() { Log.i("FirebasePerformance", "trace " + name + " start"); }
    public void stop() { Log.i("FirebasePerformance", "trace " + name + " stop " + attributes); }
    public void putAttribute(String attribute, String value) { attributes.put(attribute, value); }
    public String getAttribute(String attribute) { return attributes.get(attribute); }
}
