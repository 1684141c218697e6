/*
 * Realm note keyed by a string id, optionally linked to a challenge or lesson, with text, images
 * and timestamps.
 */
package jp.co.lanlenix.drill.model

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date
import java.util.UUID

open class Memo(
    @PrimaryKey var id: String = "",
    var challengeId: Long? = null,
    var lessonId: Long? = null,
    var descriptionText: String = "",
    var text: String = "",
    var memoImages: RealmList<MemoImage> = RealmList(),
    var createdAt: Date? = null,
    var updatedAt: Date? = null
) : RealmObject() {
    fun newId() = UUID.randomUUID().toString()
    /**
     * Builds an unsaved Memo with a fresh random UUID id; every other field keeps its default.
     */
    fun newMemo() = Memo(newId())
}
