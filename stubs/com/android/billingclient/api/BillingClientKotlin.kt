// Stand-in for the Google Play Billing Library's Kotlin extensions (billing-ktx, not rebuilt here): suspend
// wrappers over the callback calls of the BillingClient stand-in.
package com.android.billingclient.api

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

data class SkuDetailsResult(val billingResult: BillingResult, val skuDetailsList: List<SkuDetails>?)

suspend fun BillingClient.acknowledgePurchase(params: AcknowledgePurchaseParams): BillingResult =
    suspendCancellableCoroutine { cont ->
        acknowledgePurchase(params) { result -> if (cont.isActive) cont.resume(result) }
    }

suspend fun BillingClient.querySkuDetails(params: SkuDetailsParams): SkuDetailsResult =
    suspendCancellableCoroutine { cont ->
        querySkuDetailsAsync(params) { result, list -> if (cont.isActive) cont.resume(SkuDetailsResult(result, list)) }
    }
