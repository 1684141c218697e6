/*
 * Realm image entry stored as raw bytes, with a numeric position.
 */
package jp.co.lanlenix.drill.model

import io.realm.RealmObject

open class MemoImage(
    var image: ByteArray = ByteArray(0),
    var position: Long = 0
) : RealmObject()
