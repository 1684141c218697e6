/*
 * Contract the sign-up dialog relies on: observable field values, title, language and error maps
 * whose keys the dialog reads as field names, plus sign-up with a completion callback, error
 * clearing and screen tracking.
 */
package jp.co.lanlenix.drill.screen

import jp.co.lanlenix.drill.lib.Observable
import jp.co.lanlenix.drill.lib.ObservableList
import jp.co.lanlenix.drill.model.Lang

interface SignUpViewModel {
    val userName: Observable<String>
    val email: Observable<String>
    val password: Observable<String>
    val confirmPassword: Observable<String>
    val errors: ObservableList<Map<String, String>>
    val title: Observable<String>
    val language: Observable<Lang>

    fun signUp(userName: String, email: String, password: String, passwordConfirmation: String, callback: () -> Unit)
    fun clearErrors()
    fun trackScreen()
}
