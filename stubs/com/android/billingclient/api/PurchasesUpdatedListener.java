// Stand-in for the Google Play Billing Library (not rebuilt here).
package com.android.billingclient.api;

import android.annotation.Nullable;
import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases);
}
