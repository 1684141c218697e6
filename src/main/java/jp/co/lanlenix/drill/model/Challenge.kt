/*
 * Stores one run through a course as a Realm object, holding per-lesson attempts and answers and
 * deriving progress, completion and review eligibility from them. Lesson attempts are added by
 * appendLessonAttempt or the version-12 migration, and updateAttempt later copies share data onto
 * them. The course is looked up lazily from the default Realm using courseId and rawCourseLang.
 */
package jp.co.lanlenix.drill.model

import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import java.util.Date

open class Challenge(

        @PrimaryKey
        open var id: Long = 0,

        open var courseId: Long = 0,
        open var rawCourseLang: String = Lang.ENGLISH.name,

        open var startedAt: Date = Date(),
        open var completedAt: Date? = null,

        open var lessonAttempts: RealmList<LessonAttempt> = RealmList(),
        open var isReviewRequested: Boolean = false,
        open var answers: RealmList<Answer> = RealmList()

) : RealmObject() {
    @delegate:Ignore
    val course: Course by lazy {
        Realm.getDefaultInstance().use { realm ->
            realm.copyFromRealm(realm.where(Course::class.java)
                    .equalTo("id", courseId)
                    .equalTo("rawLang", rawCourseLang)
                    .findFirst()!!)
        }
    }

    /**
     * Averages the attempts' progress values, e.g. 40 and 80 give 60.
     */
    fun getProgress() = lessonAttempts.map { it.progress }.sum() / lessonAttempts.size

    val isCompleted get() = completedAt != null

    /**
     * A review can be requested only once, after the challenge is completed.
     */
    val isReviewRequestable get() = isCompleted && !isReviewRequested

    /**
     * Only shareId and shareUrl are copied onto the stored attempt with the same lessonId. With no
     * match, the list is left unchanged.
     */
    fun updateAttempt(attempt: LessonAttempt) {
        lessonAttempts.indexOfFirst { it.lessonId == attempt.lessonId }.let { index ->
            if (index == -1) {
                println("NOT REACHED: This may be a bug.")
                return
            }
            lessonAttempts[index].shareId = attempt.shareId
            lessonAttempts[index].shareUrl = attempt.shareUrl
        }
    }

    /**
     * Adds a new IN_PROGRESS attempt even if the lesson already has one, and returns it so the
     * caller can fill it in.
     */
    fun appendLessonAttempt(lessonId: Long): LessonAttempt {
        return LessonAttempt(courseId, rawCourseLang, lessonId).also {
            it.status = LessonStatus.IN_PROGRESS
            lessonAttempts.add(it)
        }
    }

    /**
     * Any versionCode of 12 or above runs the version-12 step. Lower codes do nothing.
     */
    fun migrate(versionCode: Int) {
        when {
            versionCode >= 12 -> migrateVersion12()
        }
    }

    /**
     * Gives the percentage of this lesson's answers that have text or images, e.g. 3 of 4 gives
     * 75.0. With no answers it gives 0.0.
     */
    private fun getLessonProgress(lesson: Lesson): Double {
        val attempts = answers.filter { it.lessonId == lesson.id }
        val completedAttempts = attempts.filter { !it.text.isEmpty() || !it.answerImages.isEmpty() }
        return if (attempts.isNotEmpty()) {
            (completedAttempts.size.toDouble() / attempts.size) * 100
        } else {
            0.0
        }
    }

    /**
     * Sorts ids ascending and adds one to the last, e.g. stored ids 0, 3 and 7 give 8. An empty
     * table gives 0.
     */
    fun newId(): Long =
        Realm.getDefaultInstance().use { realm ->
            realm.where(Challenge::class.java).sort("id").findAll().lastOrNull()
                    ?.let {
                        realm.copyFromRealm(it).id + 1L
                    }
                    ?: 0
        }

    // Course 1 gets an in-progress attempt for lesson 21 if it has none yet
    private fun migrateVersion12() {
        if (courseId == 1L) {
            val index = lessonAttempts.indexOfFirst { it.lessonId == 21L }
            // The check stops repeated migrations from adding a second lesson-21 attempt.
            if (index < 0) {
                LessonAttempt(courseId, rawCourseLang, 21L).also {
                    it.status = LessonStatus.IN_PROGRESS
                    lessonAttempts.add(it)
                }
            }
        }
    }
}
