/*
 * Realm session keyed by a numeric id, holding an access token and an anonymous flag that is true
 * by default.
 */
package jp.co.lanlenix.drill.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Session(
    @PrimaryKey var id: Long = 0,
    var accessToken: String = "",
    var createdAt: Int = 0,
    var anonymous: Boolean = true
) : RealmObject()
