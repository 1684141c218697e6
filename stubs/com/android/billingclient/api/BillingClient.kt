// Stand-in for com.android.billingclient.api.BillingClient (Google Play Billing Library 3.x),
// which is not served and needs the Play Store on a device. It is a store where nothing is ever
// paid: setup succeeds, every requested SKU is offered at a fixed stand-in price, a purchase flow
// always ends USER_CANCELED with no purchases, and there are no owned purchases.
// Listener callbacks are posted to the main looper, as the real client answers later on the main
// thread (MainActivity.onCreate starts the connection before it loads courses and language, so an
// answer inside startConnection would come too early).
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {
    private val mainHandler = Handler(Looper.getMainLooper())

    fun startConnection(listener: BillingClientStateListener) {
        mainHandler.post { listener.onBillingSetupFinished(result(BillingResponseCode.OK)) }
    }

    fun endConnection() {
        mainHandler.removeCallbacksAndMessages(null)
    }

    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        val skuDetailsList = params.skusList.map { sku ->
            val json = JSONObject()
                .put("productId", sku)
                .put("type", params.skuType)
                .put("price", STAND_IN_PRICE)
            SkuDetails(json.toString())
        }.toMutableList()
        mainHandler.post { listener.onSkuDetailsResponse(result(BillingResponseCode.OK), skuDetailsList) }
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val sku = params.skuDetails.sku
        mainHandler.post {
            listener.onPurchasesUpdated(
                result(BillingResponseCode.USER_CANCELED, "stand-in store: purchase of $sku cancelled"),
                null
            )
        }
        return result(BillingResponseCode.OK)
    }

    fun queryPurchases(skuType: String): Purchase.PurchasesResult {
        return Purchase.PurchasesResult(result(BillingResponseCode.OK), listOf())
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        mainHandler.post { listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK)) }
    }

    private fun result(responseCode: Int, debugMessage: String = ""): BillingResult {
        return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(debugMessage).build()
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null

        fun setListener(listener: PurchasesUpdatedListener): Builder {
            this.listener = listener
            return this
        }

        fun enablePendingPurchases(): Builder {
            return this
        }

        fun build(): BillingClient = BillingClient(listener!!)
    }

    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
        const val ITEM_ALREADY_OWNED = 7
    }

    object SkuType {
        const val INAPP = "inapp"
    }

    companion object {
        private const val STAND_IN_PRICE = "¥120"

        @JvmStatic
        fun newBuilder(context: Context): Builder = Builder()
    }
}
