// Stand-in for the Google Mobile Ads SDK (not rebuilt here): loads always succeed (unless a test asks otherwise),
// show() is shown-then-dismissed at once; every callback is posted to the main looper.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import java.util.ArrayList;
import java.util.List;

public class InterstitialAd {
    /** Stand-in test hooks: ad unit ids and requests of every load call, in order. */
    public static final List<String> loadAdUnitIdsForTest = new ArrayList<>();
    public static final List<AdRequest> loadRequestsForTest = new ArrayList<>();
    private static int failingLoads;
    private final String adUnitId;
    private FullScreenContentCallback callback;

    private InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Stand-in test hook: the next n loads fail with code 3 "No fill". */
    public static void failNextLoads(int n) { failingLoads = n; }

    /** Stand-in test hook: clears the recorded loads and pending failures. */
    public static void resetForTest() {
        failingLoads = 0;
        loadAdUnitIdsForTest.clear();
        loadRequestsForTest.clear();
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback loadCallback) {
        loadAdUnitIdsForTest.add(adUnitId);
        loadRequestsForTest.add(adRequest);
        boolean fail = failingLoads > 0;
        if (fail) failingLoads--;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fail) loadCallback.onAdFailedToLoad(new LoadAdError(3, "No fill."));
            else loadCallback.onAdLoaded(new InterstitialAd(adUnitId));
        });
    }

    public String getAdUnitId() { return adUnitId; }
    public void setFullScreenContentCallback(FullScreenContentCallback callback) { this.callback = callback; }
    public FullScreenContentCallback getFullScreenContentCallback() { return callback; }

    public void show(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            FullScreenContentCallback cb = callback;
            if (cb != null) {
                cb.onAdShowedFullScreenContent();
                cb.onAdDismissedFullScreenContent();
            }
        });
    }
}
