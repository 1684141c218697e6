/*
 * Stores a user's answer in Realm by course, language, lesson and question ids, and lazily
 * resolves them into the course, lesson and question. Each lookup builds on the previous one, so
 * reading question loads the course first.
 */
package jp.co.lanlenix.drill.model

import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.Ignore

open class Answer(
    var courseId: Long = 0L,
    var rawCourseLang: String = Lang.ENGLISH.name,
    var lessonId: Long = 0L,
    var questionId: Long = 0L,
    var title: String = "",
    var text: String = "",
    var answerImages: RealmList<AnswerImage> = RealmList()
) : RealmObject() {

    private var rawAnswerType: String? = AnswerType.TEXT.name

    @delegate:Ignore
    val course by lazy {
        // The course is copied out so it stays usable after use closes the Realm; findFirst!!
        // throws when no course matches.
        Realm.getDefaultInstance().use { realm ->
            realm.copyFromRealm(
                realm.where(Course::class.java)
                    .equalTo("id", courseId)
                    .equalTo("rawLang", rawCourseLang)
                    .findFirst()!!
            )
        }
    }

    @delegate:Ignore
    val lesson by lazy {
        course.lessons.first { it.id == lessonId }
    }

    @delegate:Ignore
    val question by lazy {
        lesson.questions.first { it.id == questionId }
    }

    val empty
        get() = title.isEmpty() && text.isEmpty() && answerImages.isEmpty()

    val disabled
        get() = question.disabled && empty

    var answerType: AnswerType
        get() = AnswerType.values().first { it.name == rawAnswerType }
        set(value) {
            rawAnswerType = value.name
        }

}
