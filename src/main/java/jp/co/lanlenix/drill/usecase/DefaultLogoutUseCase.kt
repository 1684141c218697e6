/*
 * Logs out by deleting the current session from the session repository and then setting the
 * store's current user to null.
 */
package jp.co.lanlenix.drill.usecase

import jp.co.lanlenix.drill.repository.InDeviceSessionRepository
import jp.co.lanlenix.drill.repository.SessionRepository
import jp.co.lanlenix.drill.store.ApplicationStore

class DefaultLogoutUseCase(
    private val store: ApplicationStore,
    private val sessionRepository: SessionRepository = InDeviceSessionRepository()
) : LogoutUseCase {

    override fun run() {
        sessionRepository.deleteCurrentSession()
        store.user.setCurrentUser(null)
    }
}
