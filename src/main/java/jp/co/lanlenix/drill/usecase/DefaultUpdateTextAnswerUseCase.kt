/*
 * Sets the answer's title and text in place, passes it to the drill store, and saves whatever
 * challenge the store returns.
 */
package jp.co.lanlenix.drill.usecase

import jp.co.lanlenix.drill.model.Answer
import jp.co.lanlenix.drill.repository.ChallengeRepository
import jp.co.lanlenix.drill.repository.InDeviceChallengeRepository
import jp.co.lanlenix.drill.store.ApplicationStore

class DefaultUpdateTextAnswerUseCase(
    private val store: ApplicationStore,
    private val challengeRepository: ChallengeRepository = InDeviceChallengeRepository()
) : UpdateTextAnswerUseCase {
    override fun run(challengeId: Long, lessonId: Long, answer: Answer, title: String, text: String) {
        answer.title = title
        answer.text = text
        val challenge = store.drill.updateAnswer(challengeId, lessonId, answer)
        // A null from the store skips persistence, though the answer object has already been
        // changed.
        if (challenge != null) {
            challengeRepository.save(challenge)
        }
    }
}
