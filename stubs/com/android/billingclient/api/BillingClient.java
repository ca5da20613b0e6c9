// Stand-in for the Google Play Billing Library (not rebuilt here): a store that answers unpaid. It connects OK, owns no
// purchase, lists each asked id found in its own small price table, and every billing flow ends USER_CANCELED.
// Answers are posted to the main looper. No real store, no key, nothing paid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {
    private static final List<Purchase> ownedPurchases = new ArrayList<>();
    /** Stand-in test hook: params of every launchBillingFlow call, in order. */
    public static final List<BillingFlowParams> launchedFlowsForTest = new ArrayList<>();
    private static BillingClient lastBuilt;
    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) { this.listener = listener; }

    /** Stand-in test hook: the purchases that queryPurchasesAsync answers from now on. */
    public static void setOwnedPurchasesForTest(List<Purchase> purchases) {
        ownedPurchases.clear();
        ownedPurchases.addAll(purchases);
    }

    /** Stand-in test hook: posts onPurchasesUpdated(result, purchases) to the last built client's listener. */
    public static void deliverPurchaseUpdateForTest(BillingResult result, List<Purchase> purchases) {
        BillingClient client = lastBuilt;
        post(() -> client.listener.onPurchasesUpdated(result, purchases));
    }

    /** Stand-in test hook: no owned purchases, no recorded flows. */
    public static void resetForTest() {
        ownedPurchases.clear();
        launchedFlowsForTest.clear();
    }

    public static Builder newBuilder(Context context) { return new Builder(); }

    public void startConnection(BillingClientStateListener stateListener) {
        post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public boolean isReady() { return ready; }
    public void endConnection() { ready = false; }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        launchedFlowsForTest.add(params);
        post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        return result(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        List<Purchase> owned = new ArrayList<>(ownedPurchases);
        post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), owned));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            String price = priceOf(sku);
            try {
                if (price != null) found.add(new SkuDetails(new JSONObject().put("productId", sku)
                        .put("type", params.getSkuType()).put("price", price).toString()));
            } catch (JSONException e) { throw new IllegalStateException(e); }
        }
        post(() -> responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), found));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        post(() -> responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK)));
    }

    /** The stand-in's catalogue: a plain price per known id, null for any other id. */
    private static String priceOf(String sku) {
        switch (sku) {
            case "premium": return "€1.99";
            case "premium_bis": return "€4.99";
            case "premium_ter": return "€9.99";
            default: return null;
        }
    }

    private static BillingResult result(int code) { return BillingResult.newBuilder().setResponseCode(code).build(); }
    private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    public static final class Builder {
        private PurchasesUpdatedListener listener;
        private Builder() {}
        public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }
        public Builder enablePendingPurchases() { return this; }

        public BillingClient build() {
            BillingClient client = new BillingClient(listener);
            lastBuilt = client;
            return client;
        }
    }

    public @interface BillingResponseCode {
        int OK = 0, USER_CANCELED = 1, SERVICE_UNAVAILABLE = 2, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4,
                DEVELOPER_ERROR = 5, ERROR = 6, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType { String INAPP = "inapp", SUBS = "subs"; }
}
