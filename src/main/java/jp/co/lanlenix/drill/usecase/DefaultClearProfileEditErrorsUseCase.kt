/*
 * Empties the user store's profile-edit errors by clearing the backing list in place rather than
 * through setProfileErrors.
 */
package jp.co.lanlenix.drill.usecase

import jp.co.lanlenix.drill.store.ApplicationStore

class DefaultClearProfileEditErrorsUseCase(
        private val store: ApplicationStore
) : ClearProfileEditErrorsUseCase {
    override fun run() {
        store.user.profileEditErrors.list.clear()
    }
}
