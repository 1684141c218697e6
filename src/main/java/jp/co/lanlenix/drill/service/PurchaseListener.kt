/*
 * Receives a purchase outcome: purchase plus restored flag, or billing result plus SKU.
 */
package jp.co.lanlenix.drill.service

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase

interface PurchaseListener {
    fun onSuccess(purchase: Purchase, restored: Boolean)
    fun onFailure(billingResult: BillingResult, sku: String)
}
