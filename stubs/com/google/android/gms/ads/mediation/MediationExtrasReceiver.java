// Stand-in for the Google Mobile Ads SDK (not rebuilt here): marks adapters that take network extras.
package com.google.android.gms.ads.mediation;

public interface MediationExtrasReceiver {
}
