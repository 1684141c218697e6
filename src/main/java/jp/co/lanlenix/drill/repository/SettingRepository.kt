/*
 * Declares reading the language and reading or setting the tutorial-finished flag.
 */
package jp.co.lanlenix.drill.repository

import jp.co.lanlenix.drill.model.Lang

interface SettingRepository {
    fun findLang(): Lang?
    fun isTutorialFinished(): Boolean
    fun setTutorialFinished()
}
