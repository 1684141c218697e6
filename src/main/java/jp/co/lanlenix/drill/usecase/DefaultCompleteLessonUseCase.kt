/*
 * Marks a lesson complete in the in-memory drill store first, then persists the returned challenge
 * through the repository, which defaults to the on-device one.
 */
package jp.co.lanlenix.drill.usecase

import jp.co.lanlenix.drill.repository.ChallengeRepository
import jp.co.lanlenix.drill.repository.InDeviceChallengeRepository
import jp.co.lanlenix.drill.store.ApplicationStore

class DefaultCompleteLessonUseCase(
        private val store: ApplicationStore,
        private val challengeRepository: ChallengeRepository = InDeviceChallengeRepository()
) : CompleteLessonUseCase {
    override fun run(challengeId: Long, lessonId: Long) {
        val challenge = store.drill.completeLesson(challengeId, lessonId)

        // A null result from completeLesson skips the save, so nothing is written.
        if (challenge != null) {
            challengeRepository.save(challenge)
        }
    }
}
