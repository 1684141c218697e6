/*
 * Realm-persisted lesson inside a course, carrying display text, a hero image, its questions with
 * a heading and description, and a free flag.
 */
package jp.co.lanlenix.drill.model

import io.realm.RealmList
import io.realm.RealmObject

/**
 * Defaults on all parameters give the no-argument constructor Realm uses when loading stored
 * lessons.
 */
open class Lesson constructor(
    id: Long = 0L,
    subtitle: String = "",
    title: String = "",
    descriptionText: String = "",
    descriptionHTML: String = "",
    heroImage: String = "",
    questions: RealmList<Question> = RealmList(),
    questionTitle: String = "",
    questionDescription: String = "",
    isFree: Boolean = false
) : RealmObject() {
    var id: Long

    var subtitle: String

    var title: String

    var descriptionText: String

    var descriptionHTML: String

    var heroImage: String

    /**
     * A RealmList keeps insertion order, so questions read back in the order they were added.
     */
    var questions: RealmList<Question>

    var questionTitle: String

    var questionDescription: String

    var isFree: Boolean

    init {
        this.id = id
        this.subtitle = subtitle
        this.title = title
        this.descriptionText = descriptionText
        this.descriptionHTML = descriptionHTML
        this.heroImage = heroImage
        this.questions = questions
        this.questionTitle = questionTitle
        this.questionDescription = questionDescription
        this.isFree = isFree
    }
}
