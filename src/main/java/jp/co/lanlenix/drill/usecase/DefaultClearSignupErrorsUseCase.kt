/*
 * Empties the user store's signup errors by clearing the backing list in place rather than through
 * setSignupErrors.
 */
package jp.co.lanlenix.drill.usecase

import jp.co.lanlenix.drill.store.ApplicationStore

class DefaultClearSignupErrorsUseCase(
        private val store: ApplicationStore
) : ClearSignupErrorsUseCase {
    override fun run() {
        store.user.signupErrors.list.clear()
    }
}
