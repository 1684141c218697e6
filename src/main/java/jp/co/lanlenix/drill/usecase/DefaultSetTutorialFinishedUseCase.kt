package jp.co.lanlenix.drill.usecase

import jp.co.lanlenix.drill.repository.InDeviceSettingRepository
import jp.co.lanlenix.drill.repository.SettingRepository
import jp.co.lanlenix.drill.store.ApplicationStore

class DefaultSetTutorialFinishedUseCase(
    private val store: ApplicationStore,
    private val settingRepository: SettingRepository = InDeviceSettingRepository()
): SetTutorialFinishedUseCase {
    override fun run() {
        // Persisted first, then mirrored into the store so the next start does not show it again.
        settingRepository.setTutorialFinished()
        store.setting.setTutorialFinished()
    }
}
