/*
 * Receives the outcome of PurchaseManager.start: a ready connection or a lost one.
 */
package jp.co.lanlenix.drill.service

interface PurchaseManagerStateListener {
    fun onSuccess()
    fun onDisconnected()
}
