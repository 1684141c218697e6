/*
 * Logs in with two chained service calls: the first trades email and password for an access token,
 * and the second uses that token to fetch the current user. On success the user is stored and then
 * the new session is saved. The loading flag is raised at the start and cleared at the end of
 * every branch. Failures from either call become login errors in the user store.
 */
package jp.co.lanlenix.drill.usecase

import jp.co.lanlenix.drill.model.Session
import jp.co.lanlenix.drill.model.User
import jp.co.lanlenix.drill.repository.InDeviceSessionRepository
import jp.co.lanlenix.drill.repository.SessionRepository
import jp.co.lanlenix.drill.service.DefaultSessionService
import jp.co.lanlenix.drill.service.SessionService
import jp.co.lanlenix.drill.store.ApplicationStore

class DefaultLoginUseCase(
    private val store: ApplicationStore,
    private val sessionRepository: SessionRepository = InDeviceSessionRepository(),
    private val sessionService: SessionService = DefaultSessionService()
) : LoginUseCase {

    /**
     * callback fires only after the user is parsed and the session saved; it never fires on an
     * error path. A response without a string token and an Int creation time is a login failure.
     */
    override fun run(email: String, password: String, callback: () -> Unit) {
        store.system.setIsLoading(true)
        // The current session, which may be absent, is passed to the login call.
        val session = sessionRepository.findCurrentSession()
        sessionService.login(session, email, password, { jsonObject ->
            val accessToken = jsonObject.opt("access_token")
            val createdAt = jsonObject.opt("created_at")
            if (accessToken is String && createdAt is Int) {
                val newSession = Session(0L, accessToken, createdAt, false)
                sessionService.getCurrentUser(newSession, { jsonObj ->
                    val id = jsonObj.get("id")
                    val userName = jsonObj.get("user_name")
                    val email = jsonObj.get("email")

                    // A user is stored only when id is an Int, user_name a String and email a
                    // String, and id is widened to Long.
                    if (id is Int && userName is String && email is String) {
                        val iconImage = jsonObj.get("icon_image")
                        store.user.setCurrentUser(User(
                            id.toLong(),
                            email,
                            userName,
                            if (iconImage is String) iconImage else null
                        ))
                        // The session is saved only after the user fetch succeeds, so a failed
                        // fetch stores no new session.
                        sessionRepository.save(newSession)
                        callback()
                    }
                    store.system.setIsLoading(false)
                }, {
                    store.user.setLoginErrors(it)
                    store.system.setIsLoading(false)
                })
            } else {
                store.user.setLoginErrors(listOf(mapOf("base" to "login_failure")))
                store.system.setIsLoading(false)
            }
        }, {
            store.user.setLoginErrors(it)
            store.system.setIsLoading(false)
        })
    }
}
