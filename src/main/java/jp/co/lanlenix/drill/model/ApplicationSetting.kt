/*
 * Persists app settings under a primary key: language name, Japanese by default, and tutorial
 * completion.
 */
package jp.co.lanlenix.drill.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class ApplicationSetting(
    @PrimaryKey
    var id: Long = 0L,
    var rawLang: String = Lang.JAPANESE.name,
    var isTutorialFinished: Boolean = false
) : RealmObject()
