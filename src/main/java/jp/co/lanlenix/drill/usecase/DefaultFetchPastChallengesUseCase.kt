/*
 * Reads past challenges from the challenge repository and replaces the pastChallenges list in the
 * drill state with them. No other part of the store is changed.
 */
package jp.co.lanlenix.drill.usecase

import jp.co.lanlenix.drill.repository.ChallengeRepository
import jp.co.lanlenix.drill.repository.InDeviceChallengeRepository
import jp.co.lanlenix.drill.store.ApplicationStore

class DefaultFetchPastChallengesUseCase(
    private val store: ApplicationStore,
    private val challengeRepository: ChallengeRepository = InDeviceChallengeRepository()
) : FetchPastChallengesUseCase {
    override fun run() {
        val challenges = challengeRepository.findPastChallenges()
        store.drill.pastChallenges.setList(challenges)
    }
}
