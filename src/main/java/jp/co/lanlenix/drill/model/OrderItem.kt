/*
 * Holds one item of any type, tagged with a type string and an integer id.
 */
package jp.co.lanlenix.drill.model

data class OrderItem(val itemType: String, val itemId: Int, val item: Any)
