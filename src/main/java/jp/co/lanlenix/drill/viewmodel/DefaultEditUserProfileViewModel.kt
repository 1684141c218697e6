/*
 * Serves the edit-profile screen with the signed-in user's data and forwards profile edits. Name,
 * email and icon are mapped from the store's current user, while the two password fields start
 * null and are held only here. Saving passes every field and a callback to the update use case.
 * Validation errors are read from the store's shared error list and cleared there too.
 */
package jp.co.lanlenix.drill.viewmodel

import jp.co.lanlenix.drill.R
import jp.co.lanlenix.drill.lib.Observable
import jp.co.lanlenix.drill.lib.ObservableList
import jp.co.lanlenix.drill.lib.translate
import jp.co.lanlenix.drill.model.Lang
import jp.co.lanlenix.drill.screen.EditUserProfileViewModel
import jp.co.lanlenix.drill.service.DefaultFirebaseService
import jp.co.lanlenix.drill.service.FirebaseService
import jp.co.lanlenix.drill.store.ApplicationStore
import jp.co.lanlenix.drill.usecase.UpdateUserProfileUseCase

class DefaultEditUserProfileViewModel(
    private val store: ApplicationStore,
    private val updateUserProfileUseCase: UpdateUserProfileUseCase,
    private val firebaseService: FirebaseService = DefaultFirebaseService()
) : EditUserProfileViewModel {
    override val language: Observable<Lang> = store.setting.lang
    override val title: Observable<String> =
        Observable(translate(R.string.edit_profile, language.value))
    override val userName: Observable<String?> = store.user.currentUser.map { it?.name }
    /**
     * Empty when nobody is signed in (after a log out): like userName and iconImage, this mapping
     * must not throw, as it stays subscribed to the store.
     */
    override val email: Observable<String> = store.user.currentUser.map { it?.email ?: "" }
    override val password: Observable<String?> = Observable(null)
    override val newPassword: Observable<String?> = Observable(null)
    /**
     * Resource-style name used as the icon when no user is signed in or the user has no icon
     * image.
     */
    private val defaultIcon = "jp.co.lanlenix.drill:drawable/ic_account_circle_main_86dp"
    override val iconImage: Observable<String> =
        store.user.currentUser.map { it?.iconImage ?: defaultIcon }
    /**
     * This is the store's own list instance, so clearing it in clearErrors empties what the screen
     * observes.
     */
    override val errors: ObservableList<Map<String, String>> = store.user.profileEditErrors

    override fun trackScreen() {
        firebaseService.trackScreen("プロフィール編集", "EditUserProfileFragment")
    }

    override fun editUserProfile(
        userName: String?,
        email: String?,
        password: String?,
        newPassword: String?,
        iconImage: String?,
        callback: () -> Unit
    ) {
        // The callback is handed on unchanged; when or whether it runs is decided by the use case.
        updateUserProfileUseCase.run(userName, email, password, newPassword, iconImage, callback)
    }

    override fun clearErrors() {
        store.user.profileEditErrors.list.clear()
    }
}
