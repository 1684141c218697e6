/*
 * Pairs a share's numeric id with its url, as ShareService callbacks return it.
 */
package jp.co.lanlenix.drill.service

data class Share (
    val id: Long,
    val url: String,
)
