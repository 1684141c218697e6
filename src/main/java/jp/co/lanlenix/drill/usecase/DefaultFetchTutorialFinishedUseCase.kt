/*
 * Copies the tutorial-finished flag from the setting repository into the setting store's
 * observable value, so the store matches what the repository holds.
 */
package jp.co.lanlenix.drill.usecase

import jp.co.lanlenix.drill.repository.InDeviceSettingRepository
import jp.co.lanlenix.drill.repository.SettingRepository
import jp.co.lanlenix.drill.store.ApplicationStore

class DefaultFetchTutorialFinishedUseCase(
    private val store: ApplicationStore,
    private val settingRepository: SettingRepository = InDeviceSettingRepository()
): FetchTutorialFinishedUseCase {
    override fun run() {
        store.setting.isTutorialFinished.value = settingRepository.isTutorialFinished()
    }
}
