/*
 * Pairs a label resource id with an optional icon resource id.
 */
package jp.co.lanlenix.drill.screen

data class MenuItem(
    val labelResource: Int,
    val iconResource: Int? = null
)
