/*
 * Contract for marking one lesson of one challenge as completed.
 */
package jp.co.lanlenix.drill.usecase

interface CompleteLessonUseCase {
    fun run(challengeId: Long, lessonId: Long)
}
