/*
 * Declares create, update and delete methods, each taking a challenge id and a LessonAttempt.
 */
package jp.co.lanlenix.drill.usecase

import jp.co.lanlenix.drill.model.LessonAttempt

interface ShareAttemptUseCase {
    fun create(challengeId: Long, attempt: LessonAttempt)
    fun update(challengeId: Long, attempt: LessonAttempt)
    fun delete(challengeId: Long, attempt: LessonAttempt)
}
