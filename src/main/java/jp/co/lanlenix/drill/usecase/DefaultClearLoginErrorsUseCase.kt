/*
 * Empties the user store's login errors by clearing the backing list in place rather than through
 * setLoginErrors.
 */
package jp.co.lanlenix.drill.usecase

import jp.co.lanlenix.drill.store.ApplicationStore

class DefaultClearLoginErrorsUseCase(
        private val store: ApplicationStore
) : ClearLoginErrorsUseCase {
    override fun run() {
        store.user.loginErrors.list.clear()
    }
}
