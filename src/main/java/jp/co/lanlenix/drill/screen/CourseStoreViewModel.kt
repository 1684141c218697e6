/*
 * Declares what course store screens read: the observable language, the challenge list and the
 * store item list. It also declares a tab-tap hook and two factories that return the fragment to
 * open when a challenge or store item is tapped.
 */
package jp.co.lanlenix.drill.screen

import androidx.fragment.app.Fragment
import jp.co.lanlenix.drill.lib.Observable
import jp.co.lanlenix.drill.lib.ObservableList
import jp.co.lanlenix.drill.model.Challenge
import jp.co.lanlenix.drill.model.Lang
import jp.co.lanlenix.drill.model.StoreItem
import jp.co.lanlenix.drill.store.SettingStore

interface CourseStoreViewModel {
    val language: Observable<Lang>

    val challenges: ObservableList<Challenge>

    val storeItems: ObservableList<StoreItem>

    fun onTabTap(tabNo: Int)

    fun getScreenOnChallengeTap(challenge: Challenge, setting: SettingStore): Fragment

    fun getScreenOnStoreItemTap(storeItem: StoreItem, setting: SettingStore): Fragment
}
