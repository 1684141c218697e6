// Stand-in for com.android.billingclient.api.Purchase (Google Play Billing Library 3.x), which is
// not served. Like the real one it is built from the store's purchase JSON and its signature, e.g.
// Purchase("""{"productId":"some.sku","purchaseToken":"t1","purchaseState":0,"acknowledged":false}""", "sig").
// JSON purchaseState 0 means purchased and 4 pending, as in the store's purchase JSON; any
// other value (or none) gives UNSPECIFIED_STATE. The stand-in client never makes one: only tests do.
package com.android.billingclient.api

import org.json.JSONObject

class Purchase(originalJson: String, signature: String) {
    private val json = JSONObject(originalJson)

    val sku: String
        get() = json.getString("productId")

    val purchaseToken: String
        get() = json.getString("purchaseToken")

    val isAcknowledged: Boolean
        get() = json.optBoolean("acknowledged", false)

    val purchaseState: Int
        get() = when (json.optInt("purchaseState", -1)) {
            0 -> PurchaseState.PURCHASED
            4 -> PurchaseState.PENDING
            else -> PurchaseState.UNSPECIFIED_STATE
        }

    object PurchaseState {
        const val UNSPECIFIED_STATE = 0
        const val PURCHASED = 1
        const val PENDING = 2
    }

    class PurchasesResult(val billingResult: BillingResult, val purchasesList: List<Purchase>)
}
