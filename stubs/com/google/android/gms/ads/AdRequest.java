// Stand-in for the Google Mobile Ads SDK (not rebuilt here): an ad request holding its network extras.
package com.google.android.gms.ads;

import android.os.Bundle;
import com.google.android.gms.ads.mediation.MediationExtrasReceiver;
import java.util.HashMap;
import java.util.Map;

public class AdRequest {
    private final Map<Class<?>, Bundle> extras = new HashMap<>();

    private AdRequest() {}

    public Bundle getNetworkExtrasBundle(Class<? extends MediationExtrasReceiver> adapterClass) { return extras.get(adapterClass); }

    public static class Builder {
        private final AdRequest request = new AdRequest();

        public Builder addNetworkExtrasBundle(Class<? extends MediationExtrasReceiver> adapterClass, Bundle networkExtras) {
            request.extras.put(adapterClass, networkExtras);
            return this;
        }

        public AdRequest build() { return request; }
    }
}
