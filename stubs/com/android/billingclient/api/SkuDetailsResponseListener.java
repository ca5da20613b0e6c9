// Stand-in for the Google Play Billing Library (not rebuilt here).
package com.android.billingclient.api;

import android.annotation.Nullable;
import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList);
}
