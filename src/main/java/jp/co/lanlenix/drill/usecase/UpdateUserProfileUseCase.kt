/*
 * Declares run with five nullable strings and a no-argument callback.
 */
package jp.co.lanlenix.drill.usecase

interface UpdateUserProfileUseCase {
    fun run(userName: String?, email: String?, password: String?, newPassword: String?, iconImage: String?, callback: () -> Unit)
}
