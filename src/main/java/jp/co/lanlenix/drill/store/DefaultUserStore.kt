/*
 * Keeps the signed-in user, which is null until set, and one observable error list each for
 * signup, login, profile edit and share. Each error setter replaces its whole list with a fresh
 * mutable copy of the input.
 */
package jp.co.lanlenix.drill.store

import jp.co.lanlenix.drill.lib.Observable
import jp.co.lanlenix.drill.lib.ObservableList
import jp.co.lanlenix.drill.model.User

class DefaultUserStore: UserStore {
    override val currentUser = Observable<User?>(null)

    /**
     * Each error in these three lists is a string map, while shareErrors holds plain strings.
     */
    override val signupErrors = ObservableList<Map<String, String>>(mutableListOf())
    override val loginErrors = ObservableList<Map<String, String>>(mutableListOf())
    override val profileEditErrors = ObservableList<Map<String, String>>(mutableListOf())
    override val shareErrors = ObservableList<String>(mutableListOf())

    override fun setCurrentUser(user: User?) {
        // Any Throwable from setValue is printed and swallowed, so this call never throws to its
        // caller.
        try {
            currentUser.setValue(user)
        }catch (e: Throwable){
            println(e.message)
        }
    }

    override fun setSignupErrors(messages: List<Map<String, String>>) {
        signupErrors.setList(messages.toMutableList())
    }

    override fun setLoginErrors(messages: List<Map<String, String>>) {
        loginErrors.setList(messages.toMutableList())
    }

    override fun setProfileErrors(messages: List<Map<String, String>>) {
        profileEditErrors.setList(messages.toMutableList())
    }

    override fun setShareErrors(messages: List<String>) {
        shareErrors.setList(messages.toMutableList())
    }
}
