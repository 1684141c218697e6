/*
 * Defines what a my-page screen reads and calls: observable user, login and language state,
 * lifecycle and tracking hooks, logout, and the fragments shown for profile, contact, sign-up and
 * login taps.
 */
package jp.co.lanlenix.drill.screen

import androidx.fragment.app.DialogFragment

import jp.co.lanlenix.drill.lib.Observable
import jp.co.lanlenix.drill.model.Lang

interface MyPageViewModel {
    val title: Observable<String>
    val userName: Observable<String>
    val id: Observable<Long?>
    val iconImage: Observable<String?>
    val isLoggedIn: Observable<Boolean>
    val language: Observable<Lang>
    fun mounted()
    fun trackScreen()
    fun logout()

    val screenOnEditUserProfileTap: DialogFragment
    val screenOnContactTap: ContactFragment
    val screenOnSignUpTap: DialogFragment
    val screenOnLoginTap: DialogFragment
}
