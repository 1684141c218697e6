/*
 * Defines what the log-in dialog observes (title, language, email, password, errors) and the login
 * call, whose callback the dialog uses to dismiss itself.
 */
package jp.co.lanlenix.drill.screen

import jp.co.lanlenix.drill.lib.Observable
import jp.co.lanlenix.drill.lib.ObservableList
import jp.co.lanlenix.drill.model.Lang

interface LogInViewModel {
    val title: Observable<String>

    val language: Observable<Lang>

    val email: Observable<String>

    val password: Observable<String>

    val errors: ObservableList<Map<String, String>>

    fun clearErrors()

    fun trackScreen()

    fun login(email: String, password: String, callback: () -> Unit)
}
