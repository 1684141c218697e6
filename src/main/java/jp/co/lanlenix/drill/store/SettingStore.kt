/*
 * Declares observable language and tutorial-finished settings, with one setter each.
 */
package jp.co.lanlenix.drill.store

import jp.co.lanlenix.drill.lib.Observable
import jp.co.lanlenix.drill.model.Lang

interface SettingStore {
    val lang: Observable<Lang>
    val isTutorialFinished: Observable<Boolean>

    fun selectLang(language: Lang)
    fun setTutorialFinished()
}
