/*
 * Languages content can be in, each with a language tag code and a matching Locale.
 */
package jp.co.lanlenix.drill.model

import java.util.Locale

enum class Lang(val code: String) {
    ENGLISH("en"),
    TRADITIONAL_CHINESE("zh-Hant"),
    SIMPLIFIED_CHINESE("zh-Hans"),
    KOREAN("ko"),
    JAPANESE("ja");

    /**
     * The when must cover every constant, so a new one needs a branch here.
     */
    fun toLocale() = when (this) {
        ENGLISH -> Locale.ENGLISH
        TRADITIONAL_CHINESE -> Locale.TRADITIONAL_CHINESE
        SIMPLIFIED_CHINESE -> Locale.SIMPLIFIED_CHINESE
        KOREAN -> Locale.KOREAN
        JAPANESE -> Locale.JAPANESE
    }
}
