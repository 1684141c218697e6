/*
 * Wraps a Google Play Billing client for one-time in-app products and is tied to an Activity,
 * which launches the purchase screen. Callers connect with start, look up product details with
 * queryItems, and then pass one of those details to purchase. Results arrive later in
 * onPurchasesUpdated. A map from product id to listener routes each result back to the caller that
 * started it: purchase fills the map and onPurchasesUpdated empties it. completePurchase
 * acknowledges a finished purchase, and end closes the connection.
 */
package jp.co.lanlenix.drill.service

import android.app.Activity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener

class PurchaseManager(val context: Activity): PurchasesUpdatedListener {
    private val billingClient: BillingClient
    /**
     * Holds one pending listener per product id. A second purchase of the same id, made before the
     * first one resolves, replaces the earlier listener.
     */
    private val listenerTable: MutableMap<String, PurchaseListener> = mutableMapOf()

    init {
        // Registering this object as the listener sends every billing-flow result to
        // onPurchasesUpdated. With pending purchases enabled, unpaid purchases can arrive there in
        // a state other than PURCHASED.
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build()
    }

    /**
     * Connects asynchronously. The listener's onSuccess is called only when setup returns OK;
     * other setup results are just printed. queryItems and purchase depend on a ready connection.
     */
    fun start(listener: PurchaseManagerStateListener) {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    listener.onSuccess()
                } else {
                    println("setup error")
                }
            }
            // After a disconnect the caller is told, and reconnecting means calling start again.
            override fun onBillingServiceDisconnected() {
                println("service disconnected")
                listener.onDisconnected()
            }
        })
    }

    fun end() {
        billingClient.endConnection()
    }

    /**
     * Asks for details of in-app products, not subscriptions. The SkuDetails objects handed to
     * onSuccess are the items that purchase accepts.
     */
    fun queryItems(skuList: List<String>, listener: PurchaseItemQueryListener) {
        val params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build()
        billingClient.querySkuDetailsAsync(params, object: SkuDetailsResponseListener {
            override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    listener.onSuccess(skuDetailsList)
                } else {
                    listener.onFailure()
                }
            }
        })
    }

    fun purchase(item: SkuDetails, listener: PurchaseListener) {
        // The listener is stored before the flow is launched, so the asynchronous result in
        // onPurchasesUpdated can find it by the same sku.
        listenerTable[item.sku] = listener
        val params = BillingFlowParams.newBuilder().setSkuDetails(item).build()
        val result = billingClient.launchBillingFlow(context, params)
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            // A failed launch produces no later result, so the entry is dropped here and the
            // caller is answered directly below.
            listenerTable.remove(item.sku)
            when (result.responseCode) {
                BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                    // For an item the user already owns, the cached purchase is reported as a
                    // restore, with the second argument true. If the cache does not list it, the
                    // caller gets onFailure with the ITEM_ALREADY_OWNED result.
                    val purchase = queryPurchase(item.sku)
                    if (purchase != null) {
                        println("Item ${item.sku} has already been owned. Restore it.")
                        listener.onSuccess(purchase, true)
                    } else {
                        println("Item ${item.sku} has already been owned, but no purchase data found. Fatal.")
                        listener.onFailure(result, item.sku)
                    }
                }
                else -> {
                    println("BillingClient.launchBillingFlow() failed: ${result.debugMessage}")
                    listener.onFailure(result, item.sku)
                }
            }
        }
    }

    /**
     * Does nothing for a purchase that is already acknowledged. Otherwise it sends the purchase
     * token for acknowledgement asynchronously, and the callback takes no action.
     */
    fun completePurchase(purchase: Purchase) {
        if (purchase.isAcknowledged) return
        val params = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        billingClient.acknowledgePurchase(params,  object: AcknowledgePurchaseResponseListener {
            override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
            }
        })
    }

    /**
     * Reads the client's in-app purchases synchronously and returns the first one whose sku
     * matches. It returns null when none matches or when the query fails.
     */
    private fun queryPurchase(sku: String): Purchase? {
        val result = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
        if (result.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            return result.purchasesList.firstOrNull { it.sku == sku }
        } else {
            println("BillingClient.queryPurchases() failed: ${result.billingResult.debugMessage}")
            return null
        }
    }

    /**
     * A null list reports nothing and leaves the listeners registered. Each purchase removes its
     * listener before any branch runs, so that listener hears at most once. A PURCHASED item gives
     * onSuccess(purchase, false). A pending item or a cancellation removes the listener without
     * calling it. Any other response code calls onFailure.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        if (purchases == null) return
        for (purchase in purchases) {
            val listener = listenerTable.remove(purchase.sku)
            if (listener == null) continue

            when (billingResult.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        listener.onSuccess(purchase, false)
                    }
                }
                BillingClient.BillingResponseCode.USER_CANCELED -> {
                    println("onPurchasesUpdated canceled")
                }
                else -> {
                    println("onPurchasesUpdated error: ${billingResult.debugMessage}")
                    listener.onFailure(billingResult, purchase.sku)
                }
            }
        }
    }
}
