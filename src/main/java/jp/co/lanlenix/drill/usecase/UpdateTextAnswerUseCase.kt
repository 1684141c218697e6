/*
 * Declares run taking challenge and lesson ids, an Answer, a title and text.
 */
package jp.co.lanlenix.drill.usecase

import jp.co.lanlenix.drill.model.Answer

interface UpdateTextAnswerUseCase {
    fun run(challengeId: Long, lessonId: Long, answer: Answer, title: String, text: String)
}
