/*
 * Empties the user store's share errors by clearing the backing list in place rather than through
 * setShareErrors.
 */
package jp.co.lanlenix.drill.usecase

import jp.co.lanlenix.drill.store.ApplicationStore

class DefaultClearShareErrorsUseCase(
        private val store: ApplicationStore
) : ClearShareErrorsUseCase {
    override fun run() {
        store.user.shareErrors.list.clear()
    }
}
