/*
 * Upgrades the stored Realm schema step by step. migrate checks the old version against each step
 * in order and raises a local counter after each one, so a single call can carry a version-0 file
 * through all three steps: first ApplicationSetting and the LessonAttempt share fields, then
 * Question.disabled, then MemoImage and Memo.
 */
package jp.co.lanlenix.drill.config

import io.realm.DynamicRealm
import io.realm.FieldAttribute
import io.realm.RealmMigration
import java.util.Date

class DrillMigration : RealmMigration {
  override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
    val schema = realm.schema
    var version = oldVersion

    // Migrate to version 1: Add ApplicationSetting and LessonAttempt.shareId/shareUrl
    if (version == 0L) {
      schema
        .create("ApplicationSetting")
        .addField("id", Long::class.java, FieldAttribute.PRIMARY_KEY)
        .addField("rawLang", String::class.java, FieldAttribute.REQUIRED)
        .addField("isTutorialFinished", Boolean::class.java)
      val lessonAttempt = schema["LessonAttempt"]!!
      // The !! throws if the schema lacks LessonAttempt; the boxed Long type makes shareId
      // nullable, while the primitive Long fields are required.
      lessonAttempt.addField("shareId", Long::class.javaObjectType)
        .addField("shareUrl", String::class.java)
      version++
    }

    // Migrate to version 2: Add Question.disabled
    if (version == 1L) {
      val question = schema["Question"]!!
      question.addField("disabled", Boolean::class.java)
      version++
    }

    // Migrate to version 3: Add Memo and MemoImage
    if (version == 2L) {
      // MemoImage is created first and kept, so Memo's memoImages list can refer to it.
      val memoImage = schema
        .create("MemoImage")
        .addField("image", ByteArray::class.java, FieldAttribute.REQUIRED)
        .addField("position", Long::class.java)

      schema
        .create("Memo")
        .addField("id", String::class.java, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED)
        .addField("challengeId", Long::class.javaObjectType)
        .addField("lessonId", Long::class.javaObjectType)
        .addField("descriptionText", String::class.java, FieldAttribute.REQUIRED)
        .addField("text", String::class.java, FieldAttribute.REQUIRED)
        .addField("createdAt", Date::class.java)
        .addField("updatedAt", Date::class.java)
        .addRealmListField("memoImages", memoImage)
    }
  }
}
