/*
 * Declares the drill state contract: two observable challenge lists, plus edits that target a
 * challenge by id.
 */
package jp.co.lanlenix.drill.store

import jp.co.lanlenix.drill.lib.ObservableList
import jp.co.lanlenix.drill.model.Answer
import jp.co.lanlenix.drill.model.Challenge
import jp.co.lanlenix.drill.model.LessonAttempt

interface DrillStore {
    val activeChallenges: ObservableList<Challenge>
    val pastChallenges: ObservableList<Challenge>

    fun saveChallenges(challenges: List<Challenge>)

    /**
     * In DefaultDrillStore the result is null only when challengeId matches no active challenge;
     * updateAttempt and completeLesson follow the same rule there.
     */
    fun updateAnswer(
        challengeId: Long,
        lessonId: Long,
        answer: Answer
    ): Challenge?

    fun updateAttempt(
        challengeId: Long,
        attempt: LessonAttempt
    ): Challenge?

    fun updateActiveChallenge(challenge: Challenge)

    fun deleteActiveChallenge(challenge: Challenge)

    fun completeLesson(challengeId: Long, lessonId: Long): Challenge?
}
