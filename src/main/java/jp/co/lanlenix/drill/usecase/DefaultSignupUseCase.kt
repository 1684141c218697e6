/*
 * Registers a user and then logs in at once with the same credentials. The password confirmation
 * is checked locally before any service call. A successful login stores the user in the app store
 * and saves a new session. Failures are written to the store's signup errors as lists of
 * field-to-key maps. The loading flag is cleared on every asynchronous path, and the callback runs
 * only when both signup and login succeed.
 */
package jp.co.lanlenix.drill.usecase

import jp.co.lanlenix.drill.model.Session
import jp.co.lanlenix.drill.model.User
import jp.co.lanlenix.drill.repository.InDeviceSessionRepository
import jp.co.lanlenix.drill.repository.SessionRepository
import jp.co.lanlenix.drill.service.DefaultSessionService
import jp.co.lanlenix.drill.service.DefaultUserService
import jp.co.lanlenix.drill.service.SessionService
import jp.co.lanlenix.drill.service.UserService
import jp.co.lanlenix.drill.store.ApplicationStore

class DefaultSignupUseCase(
    private val store: ApplicationStore,
    private val sessionRepository: SessionRepository = InDeviceSessionRepository(),
    private val sessionService: SessionService = DefaultSessionService(),
    private val userService: UserService = DefaultUserService()
) : SignupUseCase {
    override fun run(userName: String, email: String, password: String, passwordConfirmation: String, callback: () -> Unit) {
        // onFailure
        if (password != passwordConfirmation) {
            // A mismatch is reported under the confirm_password field and returns before loading
            // starts, so no request is made.
            this.store.user.setSignupErrors(listOf(
                mapOf("confirm_password" to "password_mismatch")
            ))
            return
        }

        this.store.system.setIsLoading(true)
        // The session may be null and is passed to both services unchanged.
        val session = sessionRepository.findCurrentSession()
        userService.signup(session, userName, email, password,
            { // onSuccess
                // Both fields must be strings; if either is missing, login is not attempted and
                // signup fails.
                val sign_up_user_name = it.opt("user_name") as? String
                val sign_up_email = it.opt("email") as? String
                if (sign_up_user_name != null && sign_up_email != null) {
                    // Login uses the email the user typed, not the one the signup response
                    // returned.
                    sessionService.login(session, email, password,
                        { res -> // onSuccess
                            val access_token = res.opt("access_token") as? String
                            // The value must cast to Int; any other type yields null and leads to
                            // the login_failure error.
                            val created_at = res.opt("created_at") as? Int

                            if (access_token != null && created_at != null) {
                                // The user and the session are both built with id 0; the user
                                // takes the name and email from the signup response.
                                val user = User(0L, sign_up_email, sign_up_user_name, null)
                                this.store.user.setCurrentUser(user)
                                val newSession = Session(0L, access_token, created_at, false)
                                sessionRepository.save(newSession)
                                // The callback runs before the loading flag is cleared.
                                callback()
                            } else {
                                this.store.user.setSignupErrors(listOf(mapOf("base" to "login_failure")))
                            }
                            this.store.system.setIsLoading(false)
                        },
                        { // onFailure
                            this.store.user.setSignupErrors(it)
                            this.store.system.setIsLoading(false)
                        }
                    )
                } else {
                    this.store.user.setSignupErrors(listOf(mapOf("base" to "signup_failure")))
                    this.store.system.setIsLoading(false)
                }
            },

            {  // onFailure
                this.store.user.setSignupErrors(it)
                this.store.system.setIsLoading(false)
            }
        )
    }
}
