/*
 * Holds observable user state: the current user, which is null when nobody is signed in, and one
 * error list per form, each replaced through its own setter.
 */
package jp.co.lanlenix.drill.store

import jp.co.lanlenix.drill.lib.Observable
import jp.co.lanlenix.drill.lib.ObservableList
import jp.co.lanlenix.drill.model.User

interface UserStore {
    val currentUser: Observable<User?>

    val signupErrors: ObservableList<Map<String, String>>
    fun setSignupErrors(messages: List<Map<String, String>>)

    val loginErrors: ObservableList<Map<String, String>>
    fun setLoginErrors(messages: List<Map<String, String>>)

    val shareErrors: ObservableList<String>
    fun setShareErrors(messages: List<String>)

    val profileEditErrors: ObservableList<Map<String, String>>
    fun setProfileErrors(messages: List<Map<String, String>>)

    /**
     * Null is a valid value and is what DefaultFetchCurrentUserUseCase stores for a missing or
     * anonymous session.
     */
    fun setCurrentUser(user: User?)
}
