// Stand-in for the Google Play Billing Library (not rebuilt here).
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
    private String purchaseToken;

    private AcknowledgePurchaseParams() {}
    public static Builder newBuilder() { return new Builder(); }
    public String getPurchaseToken() { return purchaseToken; }

    public static final class Builder {
        private final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();
        private Builder() {}
        public Builder setPurchaseToken(String purchaseToken) { params.purchaseToken = purchaseToken; return this; }
        /**
         * Here build() accepts an unset token; the library's build() throws
         * IllegalArgumentException.
         */
        public AcknowledgePurchaseParams build() { return params; }
    }
}
