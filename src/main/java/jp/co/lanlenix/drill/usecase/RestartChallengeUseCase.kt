/*
 * Declares run taking a Challenge and a callback that receives a Challenge.
 */
package jp.co.lanlenix.drill.usecase

import jp.co.lanlenix.drill.model.Challenge

interface RestartChallengeUseCase {
    fun run(challenge: Challenge, callback: (Challenge) -> Unit)
}
