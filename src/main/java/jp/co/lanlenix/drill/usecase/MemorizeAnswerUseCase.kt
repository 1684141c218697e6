/*
 * Declares run taking a challenge id, a Lesson, an editing title and text, and images.
 */
package jp.co.lanlenix.drill.usecase

import jp.co.lanlenix.drill.model.Lesson

interface MemorizeAnswerUseCase {
    fun run(challengeId: Long, lesson: Lesson, editingTitle: String, editingText: String, images: List<ByteArray>)
}
