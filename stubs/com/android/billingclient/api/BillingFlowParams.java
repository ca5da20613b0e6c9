// Stand-in for the Google Play Billing Library (not rebuilt here).
package com.android.billingclient.api;

public class BillingFlowParams {
    private SkuDetails skuDetails;

    private BillingFlowParams() {}
    public static Builder newBuilder() { return new Builder(); }
    public SkuDetails getSkuDetails() { return skuDetails; }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();
        private Builder() {}
        public Builder setSkuDetails(SkuDetails skuDetails) { params.skuDetails = skuDetails; return this; }
        /**
         * build() hands back the builder's one instance, unlike the library's, which makes a new
         * object.
         */
        public BillingFlowParams build() { return params; }
    }
}
