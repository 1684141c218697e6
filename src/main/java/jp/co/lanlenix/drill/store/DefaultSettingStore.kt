/*
 * Holds the language and tutorial state in observables, starting at English and not finished; this
 * class can only set the tutorial flag to true.
 */
package jp.co.lanlenix.drill.store

import jp.co.lanlenix.drill.lib.Observable
import jp.co.lanlenix.drill.model.Lang

class DefaultSettingStore : SettingStore {
    override val lang = Observable<Lang>(Lang.ENGLISH)
    override val isTutorialFinished = Observable<Boolean>(false)

    override fun selectLang(language: Lang) = this.lang.setValue(language)

    override fun setTutorialFinished() = isTutorialFinished.setValue(true)
}
