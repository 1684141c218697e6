/*
 * Exposes the observable profile fields, language, title and error maps for an edit-profile
 * screen. It also declares calls to submit changes with a completion callback, clear the errors
 * and track the screen.
 */
package jp.co.lanlenix.drill.screen

import jp.co.lanlenix.drill.lib.Observable
import jp.co.lanlenix.drill.lib.ObservableList
import jp.co.lanlenix.drill.model.Lang

interface EditUserProfileViewModel {

    val title: Observable<String>

    fun editUserProfile(userName: String?, email: String?,
                        password: String?, newPassword: String?,
                        iconImage: String?, callback: () -> Unit)

    fun trackScreen()

    val iconImage: Observable<String>

    val userName: Observable<String?>

    val email: Observable<String>

    val password: Observable<String?>

    val newPassword: Observable<String?>

    val errors: ObservableList<Map<String, String>>

    fun clearErrors()

    val language: Observable<Lang>
}
