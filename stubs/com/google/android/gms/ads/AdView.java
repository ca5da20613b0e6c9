// Stand-in for the Google Mobile Ads SDK (not rebuilt here): a banner view that shows nothing and only records its requests.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdRequest lastRequest;
    private int loadCount;

    public AdView(Context context) { super(context); }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }
    public String getAdUnitId() { return adUnitId; }
    public void setAdSize(AdSize adSize) { this.adSize = adSize; }
    public AdSize getAdSize() { return adSize; }

    public void loadAd(AdRequest adRequest) {
        lastRequest = adRequest;
        loadCount++;
    }

    /** Stand-in test hook: number of loadAd calls on this view. */
    public int getLoadCountForTest() { return loadCount; }

    /** Stand-in test hook: the request of the last loadAd call, or null. */
    public AdRequest getLastRequestForTest() { return lastRequest; }
}
