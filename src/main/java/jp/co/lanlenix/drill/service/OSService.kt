/*
 * Declares a single call returning the detected language as a Lang.
 */
package jp.co.lanlenix.drill.service

import jp.co.lanlenix.drill.model.Lang

interface OSService {
    fun detectLanguage() : Lang
}
