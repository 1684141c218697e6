/*
 * Carries a product id and receipt text for TestPaymentService.createPayment.
 */
package jp.co.lanlenix.drill.service

data class TestPurchase(
    val productId: String,
    val receiptData: String
)
