/*
 * Holds the sign-up form state and hands each submission to the sign-up use case. The four text
 * fields start empty, errors mirror the store's signup error list, and clearErrors resets them
 * through a separate use case. When the use case calls the completion it was given, the screen
 * callback runs first and then the optional successAction.
 */
package jp.co.lanlenix.drill.viewmodel

import jp.co.lanlenix.drill.R
import jp.co.lanlenix.drill.lib.Observable
import jp.co.lanlenix.drill.lib.translate
import jp.co.lanlenix.drill.model.Lang
import jp.co.lanlenix.drill.screen.SignUpViewModel
import jp.co.lanlenix.drill.service.DefaultFirebaseService
import jp.co.lanlenix.drill.service.FirebaseService
import jp.co.lanlenix.drill.store.ApplicationStore
import jp.co.lanlenix.drill.usecase.ClearSignupErrorsUseCase
import jp.co.lanlenix.drill.usecase.SignupUseCase

class DefaultSignUpViewModel(
  private val store: ApplicationStore,
  private val signupUseCase: SignupUseCase,
  private val clearSignupErrorsUseCase: ClearSignupErrorsUseCase,
  private val firebaseService: FirebaseService = DefaultFirebaseService(),
  private val successAction: (() -> Unit)? = null
) : SignUpViewModel {

  override val language: Observable<Lang> = this.store.setting.lang

  /**
   * The title is translated once from the language at construction, so it does not follow later
   * language changes the way language does.
   */
  override val title = Observable(translate(R.string.sign_up, this.language.value))

  override val userName = Observable("")

  override val email = Observable("")

  override val password = Observable("")

  override val confirmPassword = Observable("")

  override val errors = this.store.user.signupErrors

  override fun trackScreen() {
    this.firebaseService.trackScreen("新規会員登録", "SignUpFragment")
  }

  /**
   * The arguments are what gets submitted, not the field observables, so the screen must pass the
   * current field values.
   */
  override fun signUp(userName: String, email: String, password: String, passwordConfirmation: String, callback: () -> Unit) {
    this.signupUseCase.run(
      userName,
      email,
      password,
      passwordConfirmation,
      {
        callback()
        // successAction defaults to null, in which case only the screen callback runs.
        this.successAction?.invoke()
      }
    )
  }

  override fun clearErrors() {
    this.clearSignupErrorsUseCase.run()
  }

}
