/*
 * Records one attempt at a lesson as a Realm object. Course and lesson are looked up lazily from
 * the default Realm by courseId, rawCourseLang and lessonId, while progress and isCompletable
 * derive from answers and status.
 */
package jp.co.lanlenix.drill.model

import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.Ignore

open class LessonAttempt(

        var courseId: Long = 0L,
        var rawCourseLang: String = Lang.ENGLISH.code,
        var lessonId: Long = 0L,
        var answers: RealmList<Answer> = RealmList(),
        var paymentId: String = "",
        var shareId: Long? = null,
        var shareUrl: String? = null

) : RealmObject() {

    /**
     * Read once and copied out of Realm so it outlives the closed instance; throws if no course
     * matches.
     */
    @delegate:Ignore
    val course: Course by lazy {

        val realm = Realm.getDefaultInstance()

        realm.use {
            val query = realm.where(Course::class.java)

            var course = query.equalTo("id", courseId).equalTo("rawLang", rawCourseLang).findFirst()!!

            course = realm.copyFromRealm(course)
            return@lazy course
        }
    }

    @delegate:Ignore
    val lesson: Lesson by lazy {

        course.lessons.first { it.id == lessonId }
    }

    private var rawStatus: String? = LessonStatus.IN_PROGRESS.name
    /**
     * Stored as the enum name in rawStatus; the getter throws if no constant matches.
     */
    var status: LessonStatus
        get() = LessonStatus.values().first { it.name == rawStatus }
        set(status) {
            this.rawStatus = status.name
        }

    val progress: Double
        get() {
            val enableAnswers = answers.filter { !it.disabled }
            val finishedAnswers = enableAnswers.filter { it.text.isNotEmpty() || it.answerImages.isNotEmpty() }

            return when {
                // For example, 3 of 4 enabled answers filled gives 75.0.
                enableAnswers.isNotEmpty() -> (finishedAnswers.count() / enableAnswers.count().toDouble()) * 100
                else -> 0.0
            }
        }

    val isCompletable: Boolean get() = status != LessonStatus.COMPLETED && progress == 100.0
}
