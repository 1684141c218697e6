/*
 * Backs the login screen, with email and password starting empty and errors read straight from the
 * store's user login error list. login and clearErrors only forward to their use cases, so any
 * change to the errors reaches the screen through that shared store list.
 */
package jp.co.lanlenix.drill.viewmodel

import jp.co.lanlenix.drill.R
import jp.co.lanlenix.drill.lib.Observable
import jp.co.lanlenix.drill.lib.ObservableList
import jp.co.lanlenix.drill.lib.translate
import jp.co.lanlenix.drill.model.Lang
import jp.co.lanlenix.drill.screen.LogInViewModel
import jp.co.lanlenix.drill.service.DefaultFirebaseService
import jp.co.lanlenix.drill.service.FirebaseService
import jp.co.lanlenix.drill.store.ApplicationStore
import jp.co.lanlenix.drill.usecase.ClearLoginErrorsUseCase
import jp.co.lanlenix.drill.usecase.LoginUseCase

class DefaultLogInViewModel(
	private val store          : ApplicationStore,
	private val loginUseCase   : LoginUseCase,
	private val clearLoginErrorsUseCase: ClearLoginErrorsUseCase,
	private val firebaseService: FirebaseService = DefaultFirebaseService()): LogInViewModel {

	override val language: Observable<Lang> = store.setting.lang

	override val title: Observable<String> =
		Observable(translate(R.string.login, language.value))

	override val email: Observable<String> = Observable("")

	override val password: Observable<String> = Observable("")

	override val errors: ObservableList<Map<String, String>> = store.user.loginErrors

	override fun trackScreen() {
		firebaseService.trackScreen("ログイン", "LogInFragment")
	}

	override fun login(email: String, password: String, callback: () -> Unit) {
		loginUseCase.run(email, password, callback)
	}

	override fun clearErrors() {
		clearLoginErrorsUseCase.run()
	}
}
