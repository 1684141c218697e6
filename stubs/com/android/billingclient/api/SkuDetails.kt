// Stand-in for com.android.billingclient.api.SkuDetails (Google Play Billing Library 3.x), which
// is not served. Like the real one it is built from the store's product JSON, e.g.
// {"productId":"some.sku","type":"inapp","price":"¥120"}.
package com.android.billingclient.api

import org.json.JSONObject

class SkuDetails(originalJson: String) {
    private val json = JSONObject(originalJson)

    val sku: String
        get() = json.getString("productId")

    val price: String
        get() = json.getString("price")
}
