// Stand-in for the Google Mobile Ads SDK (not rebuilt here): MobileAds.initialize's callback.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
