/*
 * Declares run taking a user name, email, password, confirmation and a no-argument callback.
 */
package jp.co.lanlenix.drill.usecase

interface SignupUseCase {
    fun run(userName: String, email: String, password: String, passwordConfirmation: String, callback: () -> Unit)
}
