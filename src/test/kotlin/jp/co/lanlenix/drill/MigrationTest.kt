/*
 * Checks that stored challenges and the Realm schema are brought up to date. The first two tests
 * seed challenges built by the challenge helper, run the start-up path or
 * DefaultMigrateActiveChallengesUseCase with given version numbers, and read the result back from
 * InDeviceChallengeRepository and the in-memory store. The third test runs DrillMigration on a
 * bare RealmSchema from different stored versions and compares the classes and fields it ends up
 * with.
 */
package jp.co.lanlenix.drill

import io.realm.DynamicRealm
import io.realm.FieldAttribute
import io.realm.RealmList
import io.realm.RealmSchema
import jp.co.lanlenix.drill.config.DrillMigration
import jp.co.lanlenix.drill.model.Challenge
import jp.co.lanlenix.drill.model.Lang
import jp.co.lanlenix.drill.model.LessonAttempt
import jp.co.lanlenix.drill.model.LessonStatus
import jp.co.lanlenix.drill.repository.InDeviceChallengeRepository
import jp.co.lanlenix.drill.usecase.DefaultMigrateActiveChallengesUseCase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class MigrationTest {
    /**
     * The enum name string is used both as the challenge's rawCourseLang and as each attempt's
     * language.
     */
    private val ja = Lang.JAPANESE.name

    /**
     * Builds a challenge that already holds attempts for lessons 1 and 2 of its course; a non-null
     * completedAt makes the repository list it with the past challenges, as the first test relies
     * on.
     */
    private fun challenge(id: Long, courseId: Long = 1, completedAt: Date? = null) = Challenge(id = id, courseId = courseId, rawCourseLang = ja,
        completedAt = completedAt, lessonAttempts = RealmList<LessonAttempt>().apply { add(LessonAttempt(courseId, ja, 1)); add(LessonAttempt(courseId, ja, 2)) })

    @Test
    fun startMigratesActiveChallengesToTheManifestVersion() {
        // The seeded challenges must already be saved when start migrates, since the active one
        // comes back with lesson 21 added.
        val activity = AppRun.start {
            InDeviceChallengeRepository().save(challenge(0))
            InDeviceChallengeRepository().save(challenge(1, completedAt = Date()))
        }
        // Start migrates to this version code, and 12 is the version that adds lesson 21.
        assertEquals(12, activity.getVersionCode())
        val active = InDeviceChallengeRepository().findActiveChallenges().single()
        // Lesson 21 is appended after the existing attempts, so order 1, 2, 21.
        assertEquals(listOf(1L, 2L, 21L), active.lessonAttempts.map { it.lessonId })
        assertEquals(LessonStatus.IN_PROGRESS, active.lessonAttempts[2].status)
        // The completed challenge is left with its two original attempts.
        assertEquals(listOf(1L, 2L), InDeviceChallengeRepository().findPastChallenges().single().lessonAttempts.map { it.lessonId })
        // The in-memory store shows the migrated attempts too, not only the database.
        assertEquals(listOf(1L, 2L, 21L), activity.store.drill.activeChallenges.list.single().lessonAttempts.map { it.lessonId })
    }

    @Test
    fun migrationAddsLesson21OnceToCourse1FromVersion12() {
        val activity = AppRun.start()
        val repository = InDeviceChallengeRepository()
        val useCase = DefaultMigrateActiveChallengesUseCase(activity.store)
        repository.save(challenge(5))
        repository.save(challenge(6, courseId = 2))
        // Version 11 is below the step, so nothing is added yet.
        useCase.run(11)
        assertEquals(listOf(1L, 2L), repository.findActiveChallenges().first { it.id == 5L }.lessonAttempts.map { it.lessonId })
        useCase.run(12)
        // Running again at 13 after 12 must not add a second lesson 21.
        useCase.run(13)
        assertEquals(listOf(1L, 2L, 21L), repository.findActiveChallenges().first { it.id == 5L }.lessonAttempts.map { it.lessonId })
        // Only course 1 gets the lesson; the course 2 challenge keeps lessons 1 and 2.
        assertEquals(listOf(1L, 2L), repository.findActiveChallenges().first { it.id == 6L }.lessonAttempts.map { it.lessonId })
    }

    @Test
    fun schemaStepsRunFromTheStoredVersionOn() {
        // Only the two classes that earlier steps alter exist at the start, as in a version 0
        // database.
        val schema = RealmSchema().apply { create("LessonAttempt"); create("Question") }
        DrillMigration().migrate(DynamicRealm(schema), 0, 3)
        // The key order shows the order the steps create classes: ApplicationSetting first, then
        // MemoImage before the Memo that lists it.
        assertEquals(listOf("LessonAttempt", "Question", "ApplicationSetting", "MemoImage", "Memo"), schema.classes.keys.toList())
        val setting = schema["ApplicationSetting"]!!.fields
        assertEquals(listOf(FieldAttribute.PRIMARY_KEY), setting["id"]!!.attributes)
        assertEquals(listOf(FieldAttribute.REQUIRED), setting["rawLang"]!!.attributes)
        // The boxed Long type means shareId is a nullable field.
        assertEquals(java.lang.Long::class.java, schema["LessonAttempt"]!!.fields["shareId"]!!.type)
        assertEquals(listOf("shareId", "shareUrl"), schema["LessonAttempt"]!!.fields.keys.toList())
        assertEquals(listOf("disabled"), schema["Question"]!!.fields.keys.toList())
        val memo = schema["Memo"]!!.fields
        assertEquals(listOf("id", "challengeId", "lessonId", "descriptionText", "text", "createdAt", "updatedAt", "memoImages"), memo.keys.toList())
        assertEquals("MemoImage", memo["memoImages"]!!.elementClassName)

        // A database already at version 2 only gets the memo classes.
        val fromTwo = RealmSchema().apply { create("LessonAttempt"); create("Question") }
        // Starting from 2 skips every step below it.
        DrillMigration().migrate(DynamicRealm(fromTwo), 2, 3)
        assertEquals(listOf("LessonAttempt", "Question", "MemoImage", "Memo"), fromTwo.classes.keys.toList())
        // No disabled field here, so it comes from a step below version 2.
        assertNull(fromTwo["Question"]!!.fields["disabled"])
    }
}
