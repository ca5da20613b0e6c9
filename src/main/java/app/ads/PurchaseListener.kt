/*
 * Receives IapManager's reports on prices, pending purchases, premium status and failures.
 */
package app.ads

interface PurchaseListener {
    fun onSkuDetailsLoaded()

    fun onPurchasePending()

    fun onPremiumStatusChanged(isPremium: Boolean)

    fun onBillingUnavailable()
}
