/*
 * Loads active challenges from the challenge repository, which defaults to the on-device one, and
 * passes them to the drill store's saveChallenges.
 */
package jp.co.lanlenix.drill.usecase

import jp.co.lanlenix.drill.repository.ChallengeRepository
import jp.co.lanlenix.drill.repository.InDeviceChallengeRepository
import jp.co.lanlenix.drill.store.ApplicationStore

class DefaultFetchActiveChallengesUseCase(
        private val store: ApplicationStore,
        private val challengeRepository: ChallengeRepository = InDeviceChallengeRepository()
) : FetchActiveChallengesUseCase {
    override fun run() {
        val challenges = challengeRepository.findActiveChallenges()
        store.drill.saveChallenges(challenges)
    }
}
