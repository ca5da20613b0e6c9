// Stand-in for the Google ads consent SDK (not rebuilt here): keeps the status the app sets (in memory, one per process),
// answers updates with it (posted to the main looper), and says the location is in the EEA or unknown (nothing here can tell).
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private static ConsentInformation instance;
    private static String nextFailure;
    private ConsentStatus status = ConsentStatus.UNKNOWN;
    private ConsentInformation() {}

    public static ConsentInformation getInstance(Context context) {
        if (instance == null) instance = new ConsentInformation();
        return instance;
    }

    /** Stand-in test hook: the next update answers onFailedToUpdateConsentInfo(reason). */
    public static void failNextUpdateForTest(String reason) { nextFailure = reason; }

    /** Stand-in test hook: status back to UNKNOWN, no pending failure. */
    public static void resetForTest() {
        instance = null;
        nextFailure = null;
    }

    public void setConsentStatus(ConsentStatus consentStatus) { status = consentStatus; }
    public ConsentStatus getConsentStatus() { return status; }
    public boolean isRequestLocationInEeaOrUnknown() { return true; }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        String failure = nextFailure;
        nextFailure = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (failure != null) listener.onFailedToUpdateConsentInfo(failure);
            else listener.onConsentInfoUpdated(getConsentStatus());
        });
    }
}
