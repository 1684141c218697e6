/*
 * Updates the signed-in user's profile through a user service and mirrors the outcome in the
 * application store. It looks up the current session first. With a session it turns loading on,
 * and both the success and error callbacks turn it off again; success also rebuilds the current
 * user from the returned JSON before calling the caller's callback. Without a session it records
 * an error and clears loading straight away.
 */
package jp.co.lanlenix.drill.usecase

import jp.co.lanlenix.drill.model.User
import jp.co.lanlenix.drill.repository.InDeviceSessionRepository
import jp.co.lanlenix.drill.repository.SessionRepository
import jp.co.lanlenix.drill.service.DefaultUserService
import jp.co.lanlenix.drill.service.UserService
import jp.co.lanlenix.drill.store.ApplicationStore
import org.json.JSONObject

class DefaultUpdateUserProfileUseCase(
    private val store: ApplicationStore,
    private val sessionRepository: SessionRepository = InDeviceSessionRepository(),
    private val userService: UserService = DefaultUserService()
) : UpdateUserProfileUseCase {
    override fun run(userName: String?, email: String?, password: String?, newPassword: String?, iconImage: String?, callback: () -> Unit) {
        val session = sessionRepository.findCurrentSession()
        if (session != null) {
            store.system.setIsLoading(true)
            userService.updateProfile(
                session,
                userName,
                email,
                password,
                newPassword,
                iconImage,
                { user: JSONObject ->
                    val currentUserName = user.get("user_name") as? String
                    val currentEmail = user.get("email") as? String
                    // The current user is replaced only when both name and email come back as
                    // strings; the id is always 0 and the icon may be null.
                    if (currentUserName != null && currentEmail != null) {
                        val icon = user.get("icon_image") as? String
                        val currentUser = User(0L, currentEmail, currentUserName, icon)
                        store.user.setCurrentUser(currentUser)
                    }

                    store.system.setIsLoading(false)

                    callback()
                },
                { errors ->
                    store.user.setProfileErrors(errors)
                    // The caller's callback is not invoked on this failure path.
                    store.system.setIsLoading(false)
                }
            )
        } else {
            // With no session, the error goes under the "base" key as a string resource name, which
            // the screen looks up.
            store.user.setProfileErrors(listOf(mapOf("base" to "failed_to_find_session")))
            store.system.setIsLoading(false)
        }
    }
}
