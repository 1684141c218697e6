/*
 * Declares run taking challenge and lesson ids, an Answer, a title and image bytes.
 */
package jp.co.lanlenix.drill.usecase

import jp.co.lanlenix.drill.model.Answer

interface UpdateImageAnswerUseCase {
    fun run(challengeId: Long, lessonId: Long, answer: Answer, title: String, images: List<ByteArray>)
}
