/*
 * Replaces an answer's title and images with new values, pushes the answer into the drill store
 * and saves the challenge that the store returns.
 */
package jp.co.lanlenix.drill.usecase

import jp.co.lanlenix.drill.model.Answer
import jp.co.lanlenix.drill.model.AnswerImage
import jp.co.lanlenix.drill.repository.ChallengeRepository
import jp.co.lanlenix.drill.repository.InDeviceChallengeRepository
import jp.co.lanlenix.drill.store.ApplicationStore

class DefaultUpdateImageAnswerUseCase(
    private val store: ApplicationStore,
    private val challengeRepository: ChallengeRepository = InDeviceChallengeRepository()
) : UpdateImageAnswerUseCase {
    override fun run(challengeId: Long, lessonId: Long, answer: Answer, title: String, images: List<ByteArray>) {
        answer.title = title
        // Removing the list from itself empties it, so the new images replace the old ones rather
        // than being added to them.
        answer.answerImages.removeAll(answer.answerImages)
        // Images keep the order of the input, and an empty input leaves the answer with no images.
        for (byteArray in images) {
            answer.answerImages.add(AnswerImage(byteArray))
        }
        // When the store returns null, nothing is saved, but the answer object has already been
        // changed in place.
        val challenge = store.drill.updateAnswer(challengeId, lessonId, answer)
        challenge?.let {
            challengeRepository.save(challenge)
        }
    }
}
