/*
 * Keeps settings in one Realm ApplicationSetting row with id 0, opening the default Realm for each
 * call and closing it through use. Reading the tutorial flag copies the row out of Realm and
 * yields false when the row is missing. Setting the flag replaces the row in one transaction,
 * keeping its id and language.
 */
package jp.co.lanlenix.drill.repository

import io.realm.Realm
import io.realm.kotlin.where
import jp.co.lanlenix.drill.model.ApplicationSetting
import jp.co.lanlenix.drill.model.Lang

class InDeviceSettingRepository : SettingRepository {
    override fun findLang(): Lang? {
        return null
    }

    override fun isTutorialFinished(): Boolean =
            Realm.getDefaultInstance().use { realm ->
                val setting = realm.where<ApplicationSetting>().equalTo("id", 0L).findFirst()
                        ?: return false
                realm.copyFromRealm(setting).isTutorialFinished
            }

    override fun setTutorialFinished() =
            Realm.getDefaultInstance().use { realm ->
                realm.beginTransaction()
                val setting = realm.where<ApplicationSetting>().equalTo("id", 0L).findFirst()
                // With no row yet, the new row gets id 0 and the Japanese language name.
                val newSetting = ApplicationSetting(
                        setting?.id ?: 0,
                        setting?.rawLang ?: Lang.JAPANESE.name,
                        true)
                setting?.deleteFromRealm()
                realm.insertOrUpdate(newSetting)
                realm.commitTransaction()
            }
}
