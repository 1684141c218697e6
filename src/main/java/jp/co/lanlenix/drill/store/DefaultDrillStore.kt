/*
 * Keeps active challenges in an observable list and edits that list in place. Each update finds a
 * challenge by id, walks into its lesson attempts and answers, changes the matching element, and
 * calls dispatch with that challenge's index. Adds and removes call dispatch with null instead.
 * Methods that return a challenge return null only when no challenge has the given id.
 */
package jp.co.lanlenix.drill.store

import jp.co.lanlenix.drill.lib.ObservableList
import jp.co.lanlenix.drill.model.Answer
import jp.co.lanlenix.drill.model.Challenge
import jp.co.lanlenix.drill.model.LessonAttempt
import jp.co.lanlenix.drill.model.LessonStatus

class DefaultDrillStore(
) : DrillStore {
    /**
     * Every method below except saveChallenges changes this list's backing list directly instead
     * of replacing the list.
     */
    override val activeChallenges = ObservableList<Challenge>(
        mutableListOf()
    )
    override val pastChallenges = ObservableList<Challenge>(
        mutableListOf()
    )

    /**
     * Replaces the whole active list through setList, with no merge by id.
     */
    override fun saveChallenges(challenges: List<Challenge>) = activeChallenges.setList(challenges)

    override fun updateAnswer(
        challengeId: Long,
        lessonId: Long,
        answer: Answer
    ): Challenge? {
        val challengeIndex = activeChallenges.list.indexOfFirst { it.id == challengeId }

        if (challengeIndex != -1) {
            val attemptIndex = activeChallenges.list[challengeIndex]
                .lessonAttempts.indexOfFirst { it.lessonId == lessonId }

            if (attemptIndex != -1) {
                val attempt = activeChallenges.list[challengeIndex]
                    .lessonAttempts[attemptIndex]

                if (attempt != null) {
                    // Matches on the answer's own lessonId and questionId, not on the lessonId
                    // argument. Only an answer that is already present is replaced; a new answer
                    // is never appended.
                    val answerIndex = attempt.answers.indexOfFirst {
                        it.lessonId == answer.lessonId &&
                                it.questionId == answer.questionId
                    }

                    if (answerIndex != -1) {
                        attempt.answers[answerIndex] = answer
                        activeChallenges.list[challengeIndex].lessonAttempts[attemptIndex] =
                            attempt
                        activeChallenges.dispatch(challengeIndex)
                    }
                }
            }

            // The challenge is returned even when no attempt or answer matched, so a non-null
            // result does not mean the answer was stored.
            return activeChallenges.list[challengeIndex]
        }

        return null
    }

    override fun updateAttempt(challengeId: Long, attempt: LessonAttempt): Challenge? {
        val challengeIndex = activeChallenges.list.indexOfFirst { it.id == challengeId }
        if (challengeIndex != -1) {
            // Hands the change to the challenge itself, then dispatches its index.
            activeChallenges[challengeIndex].updateAttempt(attempt)
            activeChallenges.dispatch(challengeIndex)
            return activeChallenges.list[challengeIndex]
        }
        return null
    }

    override fun updateActiveChallenge(challenge: Challenge) {
        val index = activeChallenges.list.indexOfFirst { it.id == challenge.id }

        // Upsert by id: if id 7 sits at index 2, it is replaced and dispatch gets 2; if it is
        // absent, it is appended and dispatch gets null.
        if (index != -1) {
            activeChallenges.list[index] = challenge
            activeChallenges.dispatch(index)
        } else {
            activeChallenges.list.add(challenge)
            activeChallenges.dispatch(null)
        }
    }

    override fun deleteActiveChallenge(challenge: Challenge) {
        val index = activeChallenges.list.indexOfFirst { it.id == challenge.id }

        // An unknown id is ignored, with no dispatch.
        if (index != -1) {
            activeChallenges.list.removeAt(index)
            activeChallenges.dispatch(null)
        }
    }

    override fun completeLesson(challengeId: Long, lessonId: Long): Challenge? {
        val challengeIndex = activeChallenges.list.indexOfFirst { it.id == challengeId }

        if (challengeIndex != -1) {
            val attemptIndex = activeChallenges.list[challengeIndex].lessonAttempts.indexOfFirst {
                it.lessonId == lessonId
            }

            if (attemptIndex != -1) {
                // Only the status changes; answers are untouched. A missing attempt leaves the
                // challenge unchanged, but the challenge is still returned.
                activeChallenges.list[challengeIndex].lessonAttempts[attemptIndex]!!.status =
                    LessonStatus.COMPLETED
                activeChallenges.dispatch(challengeIndex)
            }

            return activeChallenges.list[challengeIndex]
        }

        return null
    }

}
