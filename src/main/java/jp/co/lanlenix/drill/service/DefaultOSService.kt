/*
 * Reports the device language, which this implementation always gives as Japanese.
 */
package jp.co.lanlenix.drill.service

import jp.co.lanlenix.drill.model.Lang

class DefaultOSService: OSService {
    override fun detectLanguage(): Lang {
        return Lang.JAPANESE
    }
}
