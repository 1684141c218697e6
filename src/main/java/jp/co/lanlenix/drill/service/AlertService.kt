/*
 * Declares the contract for showing a titled message to the user.
 */
package jp.co.lanlenix.drill.service

interface AlertService {
    fun showAlert(title: String, message: String);
}
