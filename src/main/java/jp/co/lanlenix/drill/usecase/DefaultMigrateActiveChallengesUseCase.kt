package jp.co.lanlenix.drill.usecase

import jp.co.lanlenix.drill.repository.ChallengeRepository
import jp.co.lanlenix.drill.repository.InDeviceChallengeRepository
import jp.co.lanlenix.drill.store.ApplicationStore

class DefaultMigrateActiveChallengesUseCase(
        private val store: ApplicationStore,
        private val challengeRepository: ChallengeRepository = InDeviceChallengeRepository()
) : MigrateActiveChallengesUseCase {
    override fun run(versionCode: Int) {
        // Each active challenge is migrated and written back; past challenges are left as they are.
        challengeRepository.findActiveChallenges().forEach {
            it.migrate(versionCode)
            challengeRepository.save(it)
        }
    }
}
