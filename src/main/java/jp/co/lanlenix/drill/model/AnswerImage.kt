/*
 * Holds one answer image as raw bytes, empty by default.
 */
package jp.co.lanlenix.drill.model

import io.realm.RealmObject

open class AnswerImage(
    var image: ByteArray = ByteArray(0)
) : RealmObject()
