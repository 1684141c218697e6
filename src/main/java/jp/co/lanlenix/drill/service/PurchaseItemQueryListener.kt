/*
 * Callback pair for a store item lookup: SKU details on success, nothing on failure.
 */
package jp.co.lanlenix.drill.service

import com.android.billingclient.api.SkuDetails

interface PurchaseItemQueryListener {
    fun onSuccess(skuDetailsList: List<SkuDetails>)
    fun onFailure()
}
