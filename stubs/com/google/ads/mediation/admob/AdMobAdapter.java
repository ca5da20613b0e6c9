// Stand-in for the AdMob mediation adapter (not rebuilt here): only the key of AdRequest's network extras.
package com.google.ads.mediation.admob;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public class AdMobAdapter implements MediationExtrasReceiver {
}
