/*
 * Wraps a Play Billing client to sell three in-app products and report the user's premium status
 * to a PurchaseListener. connectAndQueryPurchases connects, reads owned purchases, verifies their
 * signatures, acknowledges verified purchases, and loads product details when no premium purchase
 * is found. New purchases arrive through onPurchasesUpdated, since the class registers itself as
 * the client's listener. Every call shares the connected flag, so runWhenConnected either runs
 * work at once or reconnects first.
 */
package app.ads

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.querySkuDetails
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException

class IapManager(
    private val context: Context,
    val listener: PurchaseListener,
) : PurchasesUpdatedListener {
    /**
     * Launched coroutines start on the main thread; the suspending billing calls switch to
     * Dispatchers.IO.
     */
    private val scope: CoroutineScope = MainScope()

    val isPremium: Boolean
        get() = premium

    /**
     * Set only after a successful setup and cleared on disconnect; runWhenConnected reads it to
     * decide whether to reconnect.
     */
    private var connected = false
    /**
     * Product ids matched against every purchase; the index passed to launchPurchaseFlow and
     * getPrice selects from this array, so it must be 0 to 2 or the lookup throws.
     */
    private val skuIds = arrayOf("premium", "premium_bis", "premium_ter")

    private var premium = false
    /**
     * Filled by querySkuDetails and keyed by product id; it stays empty until that query succeeds.
     */
    private val skuDetailsById = HashMap<String, SkuDetails>()

    /**
     * The runnable runs only when setup reports OK; on any other result it is dropped and
     * connected stays false.
     */
    private fun connectBilling(runnable: Runnable?) {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    connected = true
                    runnable?.run()
                }
            }

            override fun onBillingServiceDisconnected() {
                connected = false
            }
        })
    }

    /**
     * Does nothing if the chosen product's details have not been loaded yet; the flow is launched
     * on the given activity's UI thread.
     */
    fun launchPurchaseFlow(activity: Activity, i: Int) {
        runWhenConnected {
            activity.runOnUiThread {
                skuDetailsById[skuIds[i]]
                    ?.let { BillingFlowParams.newBuilder().setSkuDetails(it).build() }
                    ?.let { params ->
                        billingClient.launchBillingFlow(activity, params)
                    }
            }
        }
    }

    fun connectAndQueryPurchases() {
        connectBilling {
            scope.launch {
                queryPurchases()
            }
        }
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        list: List<Purchase>?,
    ) {
        // Each purchase of one of our product ids must pass signature verification before it can
        // grant premium or be reported as pending.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && list != null) {
            list.forEach { purchase ->
                purchase.skus.forEach { sku ->
                    if (sku in skuIds) {
                        val originalJson = purchase.originalJson
                        val signature = purchase.signature

                        if (!verifySignature(originalJson, signature)) {
                            // Skips only this product id of the current purchase, not the
                            // remaining purchases.
                            return@forEach
                        }

                        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                            // The listener is told before the cached flag is set, and
                            // acknowledgement then runs asynchronously.
                            listener.onPremiumStatusChanged(true)
                            premium = true
                            acknowledgePurchase(purchase)
                        } else if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
                            listener.onPurchasePending()
                        }
                    }
                }
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // A cancel and any other error both report billing as unavailable, but only to a user
            // not already known to be premium.
            if (!premium) {
                listener.onBillingUnavailable()
            }
        } else {
            if (!premium) {
                listener.onBillingUnavailable()
            }
        }
    }

    fun endConnection() {
        if (billingClient.isReady) {
            billingClient.endConnection()
        }
    }

    fun getPrice(i: Int): String {
        // Falls back to the label Donate while details for that product are missing.
        return (skuDetailsById[skuIds[i]] ?: return "Donate").price
    }

    /**
     * An IOException from the verifier is recorded to Crashlytics and treated as a failed check,
     * so the purchase is ignored.
     */
    private fun verifySignature(originalJson: String, signature: String): Boolean {
        return try {
            PurchaseVerifier.verifyPurchase(getPublicKey(), originalJson, signature)
        } catch (e1: IOException) {
            FirebaseCrashlytics.getInstance().recordException(e1)
            false
        }
    }

    // Base64-encoded public key used to verify purchase signatures
    private fun getPublicKey(): String {
        val s = StringBuilder()
            .append("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhz2oMPhrKHoCFh")
            .append("rn67ZWsBpUm2VvyW7lKpe84OcV6GDw625GA273DHEkLjMfj8u4voAPTvNlx4t")
            .append("QBByWJwtVfna1XtDoIPDlw4zafHF5Vy/Hta56oQqdsSQRzFSWpM5KcPo9lN")
            .append("XUJ5+VTfF1cz/OynKvGOeuaXczcUq8isb9IlV5o+wiQU7RSyL/OPsg0C06g")
            .append("hovaaRydBfgN+ZoERoQmmZNlsLfhbFp1N+P6ZDzb505YC7KL0SUfB9MbO0")
            .append("H8WT74M4WfT1rKt718WR0jKDUsn96IV0gkrP2m0xICs7Z72hANa9ESpBoA")
            .append("49c6toNSLuT6yi3ic6acHmvMUR3dCkyFwIDAQAB")
        return s.toString()
    }

    /**
     * Runs the work immediately if a connection is recorded; otherwise it starts a new connection
     * and runs the work only if setup succeeds.
     */
    private fun runWhenConnected(runnable: Runnable?) {
        if (connected) {
            runnable?.run()
        } else {
            connectBilling(runnable)
        }
    }

    private fun acknowledgePurchase(purchase: Purchase) {
        runWhenConnected {
            scope.launch {
                // Already acknowledged purchases are skipped, so repeated queries do not
                // acknowledge twice.
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged) {
                    val acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken)
                    // The suspending acknowledge call runs on the IO dispatcher, and its result is
                    // not checked.
                    withContext(Dispatchers.IO) {
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams.build())
                    }
                }
            }
        }
    }

    private fun queryPurchases() {
        runWhenConnected {
            // Collected inside the callback; on a successful query it becomes true only through a
            // verified PURCHASED product.
            var isPremium = false
            billingClient.queryPurchasesAsync(
                BillingClient.SkuType.INAPP,
                { billingResult: BillingResult, purchasesList: List<Purchase> ->
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        purchasesList.forEach { curPurchase ->
                            curPurchase.skus.forEach { sku ->
                                if (sku in skuIds) {
                                    val originalJson: String = curPurchase.originalJson
                                    val signature: String = curPurchase.signature

                                    if (!verifySignature(originalJson, signature)) {
                                        return@forEach
                                    }

                                    if (curPurchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                                        isPremium = true
                                        acknowledgePurchase(curPurchase)
                                    } else if (curPurchase.purchaseState == Purchase.PurchaseState.PENDING) {
                                        listener.onPurchasePending()
                                    }
                                }
                            }
                        }
                    } else {
                        // A failed query keeps the premium status already known
                        isPremium = premium
                    }

                    // Product details, and so prices, are fetched only for users without premium.
                    if (!isPremium) {
                        querySkuDetails()
                    }

                    // The listener hears the outcome every time the query answers, including the
                    // failure case.
                    premium = isPremium
                    listener.onPremiumStatusChanged(premium)
                })
        }
    }

    private fun querySkuDetails() {
        runWhenConnected {
            scope.launch {
                val skuList = ArrayList<String>()
                for (sku in skuIds) {
                    skuList.add(sku)
                }

                val params = SkuDetailsParams.newBuilder()
                    .setSkusList(skuList)
                    .setType(BillingClient.SkuType.INAPP)

                withContext(Dispatchers.IO) {
                    billingClient.querySkuDetails(params.build())
                }.let { skuDetailsResult ->
                    if (skuDetailsResult.billingResult.responseCode == BillingClient.BillingResponseCode.OK &&
                        skuDetailsResult.skuDetailsList != null
                    ) {
                        // Entries are added or replaced by product id; the listener is notified
                        // only when the query succeeds with a list.
                        for (skuDetail in skuDetailsResult.skuDetailsList!!) {
                            skuDetailsById[skuDetail.sku] = skuDetail
                        }

                        listener.onSkuDetailsLoaded()
                    }
                }
            }
        }
    }

    /**
     * Declared last, so it is built after the other fields; it registers this object for purchase
     * updates and allows pending purchases.
     */
    private val billingClient: BillingClient = BillingClient.newBuilder(context)
        .setListener(this)
        .enablePendingPurchases()
        .build()
}
