/*
 * Chooses the first screen from the number of local challenges in the current language and records
 * it in the system store.
 */
package jp.co.lanlenix.drill.usecase

import jp.co.lanlenix.drill.model.Screen
import jp.co.lanlenix.drill.repository.ChallengeRepository
import jp.co.lanlenix.drill.repository.InDeviceChallengeRepository
import jp.co.lanlenix.drill.store.ApplicationStore

class DefaultDetectFirstScreenUseCase(
        private val store: ApplicationStore,
        private val challengeRepository: ChallengeRepository = InDeviceChallengeRepository()
) : DetectFirstScreenUseCase {
    override fun run() {
        val lang = store.setting.lang.value

        val numberOfChallenges = challengeRepository.countLocalChallenges(lang)
        // A count of 0 or 1 opens the challenge screen. A count of 2 or more opens the challenge
        // list.
        if (numberOfChallenges < 2) {
            store.system.setFirstScreen(Screen.CHALLENGE)
        } else {
            store.system.setFirstScreen(Screen.CHALLENGE_LIST)
        }
    }
}
