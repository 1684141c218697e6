/*
 * Realm question record that stores its answer type by enum name and exposes it as an AnswerType.
 */
package jp.co.lanlenix.drill.model

import io.realm.RealmObject

open class Question(
    var id: Long = 0,
    var exampleAnswerHTML: String = "",
    var titlePlaceholder: String = "",
    var bodyPlaceholder: String = "",
    var disabled: Boolean = false
) : RealmObject() {

    var answerType: AnswerType
        get() = AnswerType.values().first { it.name == rawAnswerType }
        set(value) {
            this.rawAnswerType = value.name
        }

    private var rawAnswerType: String = AnswerType.TEXT.name
}
