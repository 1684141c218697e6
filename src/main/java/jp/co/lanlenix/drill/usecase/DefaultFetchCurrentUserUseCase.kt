/*
 * Resolves the signed-in user from the stored session and publishes it to the user store. For no
 * session or an anonymous one, it sets the user to null at once. Otherwise it turns the loading
 * flag on, asks the session service for the user, and turns the flag off in both callbacks.
 */
package jp.co.lanlenix.drill.usecase

import jp.co.lanlenix.drill.model.User
import jp.co.lanlenix.drill.repository.InDeviceSessionRepository
import jp.co.lanlenix.drill.repository.SessionRepository
import jp.co.lanlenix.drill.service.DefaultSessionService
import jp.co.lanlenix.drill.service.SessionService
import jp.co.lanlenix.drill.store.ApplicationStore

class DefaultFetchCurrentUserUseCase(
        private val store: ApplicationStore,
        private val sessionRepository: SessionRepository = InDeviceSessionRepository(),
        private val sessionService: SessionService = DefaultSessionService()
): FetchCurrentUserUseCase {
    override fun run() {
        val session = sessionRepository.findCurrentSession()
        // Neither case makes a remote call, so the loading flag stays untouched.
        if (session == null || session.anonymous) {
            store.user.setCurrentUser(null)
        } else {
            store.system.setIsLoading(true)

            // On success, a user is built only if id is an Int and user_name and email are
            // Strings. Otherwise the current user is left unchanged, but loading still ends. On
            // failure, the errors replace the login errors.
            sessionService.getCurrentUser(
                    session = session,
                    success = { res ->
                        val id = res.get("id")
                        val userName = res.get("user_name")
                        val email = res.get("email")
                        if (id is Int && userName is String && email is String) {
                            // A missing or non-string icon_image becomes a null iconImage instead
                            // of blocking the user.
                            val iconImage = res.get("icon_image")
                            store.user.setCurrentUser(
                                    User(
                                            id = id.toLong(),
                                            email = email,
                                            name = userName,
                                            iconImage = iconImage as? String
                                    )
                            )
                        }
                        store.system.setIsLoading(false)
                    }, failure = { errors ->
                        store.user.setLoginErrors(errors)
                        store.system.setIsLoading(false)
                    })
        }
    }
}
