/*
 * Backs the My Page screen by deriving login state, icon, name and id from the store's current
 * user. It runs the injected fetch and logout use cases. Each screen property is a getter, so
 * every access builds a new use case, view model and fragment wired to the same store. Signup and
 * login dialogs receive the injected error-clearing use cases, while profile editing and contact
 * create what they need inline.
 */
package jp.co.lanlenix.drill.viewmodel

import androidx.fragment.app.DialogFragment

import jp.co.lanlenix.drill.R
import jp.co.lanlenix.drill.lib.Observable
import jp.co.lanlenix.drill.lib.translate
import jp.co.lanlenix.drill.screen.ContactFragment
import jp.co.lanlenix.drill.screen.EditUserProfileFragment
import jp.co.lanlenix.drill.screen.LogInFragment
import jp.co.lanlenix.drill.screen.MyPageViewModel
import jp.co.lanlenix.drill.screen.SignUpFragment
import jp.co.lanlenix.drill.service.DefaultFirebaseService
import jp.co.lanlenix.drill.service.FirebaseService
import jp.co.lanlenix.drill.store.ApplicationStore
import jp.co.lanlenix.drill.usecase.ClearLoginErrorsUseCase
import jp.co.lanlenix.drill.usecase.ClearSignupErrorsUseCase
import jp.co.lanlenix.drill.usecase.DefaultLoginUseCase
import jp.co.lanlenix.drill.usecase.DefaultSignupUseCase
import jp.co.lanlenix.drill.usecase.DefaultUpdateUserProfileUseCase
import jp.co.lanlenix.drill.usecase.FetchCurrentUserUseCase
import jp.co.lanlenix.drill.usecase.LogoutUseCase

class DefaultMyPageViewModel(
    private val store: ApplicationStore,
    private val fetchCurrentUserUseCase: FetchCurrentUserUseCase,
    private val logoutUseCase: LogoutUseCase,
    private val clearSignupErrorsUseCase: ClearSignupErrorsUseCase,
    private val clearLoginErrorsUseCase: ClearLoginErrorsUseCase,
    private val firebaseService: FirebaseService = DefaultFirebaseService()
) : MyPageViewModel {

    /**
     * A resource identifier in package:type/name form, returned as the icon in place of a user's
     * own image.
     */
    private val defaultIcon = "jp.co.lanlenix.drill:drawable/ic_account_circle_main_86dp"

    override val language = store.setting.lang
    /**
     * Unlike the other language-based values, the title is translated once at construction and is
     * not derived with map.
     */
    override val title = Observable(translate(R.string.title_settings, language.value))
    override val isLoggedIn = store.user.currentUser.map { user -> user != null }
    // The default icon is used only when nobody is logged in
    override val iconImage = store.user.currentUser.map { user ->
        if (user != null) user.iconImage else defaultIcon
    }
    override val userName = store.user.currentUser.map { user ->
        user?.name ?: translate(R.string.guest, language.value)
    }
    override val id = store.user.currentUser.map { user -> user?.id }

    override fun trackScreen() {
        firebaseService.trackScreen("マイページ", "MyPageFragment")
    }

    override fun mounted() {
        fetchCurrentUserUseCase.run()
    }

    /**
     * Because this is a getter, two reads produce two separate fragments and view models.
     */
    override val screenOnSignUpTap: DialogFragment get() {
        val signupUseCase = DefaultSignupUseCase(store)
        val model = DefaultSignUpViewModel(store, signupUseCase, clearSignupErrorsUseCase)
        return SignUpFragment(model)
    }

    override val screenOnLoginTap: DialogFragment get() {
        val loginUseCase = DefaultLoginUseCase(store)
        val model = DefaultLogInViewModel(store, loginUseCase, clearLoginErrorsUseCase)
        return LogInFragment(model)
    }

    override val screenOnEditUserProfileTap: DialogFragment get() {
        val updateUserProfileUseCase = DefaultUpdateUserProfileUseCase(store)
        val model = DefaultEditUserProfileViewModel(store, updateUserProfileUseCase)
        return EditUserProfileFragment(model)
    }

    override val screenOnContactTap: ContactFragment get() {
        val model = DefaultContactViewModel(store)
        return ContactFragment(model)
    }

    /**
     * Logging out goes entirely through the injected use case, and the user-derived observables
     * above follow the store's current user.
     */
    override fun logout() {
        logoutUseCase.run()
    }
}
