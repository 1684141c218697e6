/*
 * Declares run taking an email, a password and a no-argument callback.
 */
package jp.co.lanlenix.drill.usecase

interface LoginUseCase {
    fun run(email: String, password: String, callback: () -> Unit)
}
