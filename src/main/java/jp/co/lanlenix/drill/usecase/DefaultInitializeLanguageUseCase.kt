/*
 * Picks the app language at start-up. A language saved in the setting repository wins, and the OS
 * service's detected language is used only when none is saved.
 */
package jp.co.lanlenix.drill.usecase

import jp.co.lanlenix.drill.repository.InDeviceSettingRepository
import jp.co.lanlenix.drill.repository.SettingRepository
import jp.co.lanlenix.drill.service.DefaultOSService
import jp.co.lanlenix.drill.service.OSService
import jp.co.lanlenix.drill.store.ApplicationStore

class DefaultInitializeLanguageUseCase(
    private val store: ApplicationStore,
    private val settingRepository: SettingRepository = InDeviceSettingRepository(),
    private val osService: OSService = DefaultOSService()
) : InitializeLanguageUseCase {
    override fun run() {
        val lang = settingRepository.findLang()
        // A null lang means no language has been stored yet.
        if (lang == null) {
            val detectedLang = osService.detectLanguage()
            store.setting.selectLang(detectedLang)
        } else {
            store.setting.selectLang(lang)
        }
    }
}
