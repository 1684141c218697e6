/*
 * Realm-persisted user record; default values let Realm build instances without arguments.
 */
package jp.co.lanlenix.drill.model

import io.realm.RealmObject

open class User(
        var id: Long = 0,
        var email: String = "",
        var name: String = "",
        var iconImage: String? = null) : RealmObject()
