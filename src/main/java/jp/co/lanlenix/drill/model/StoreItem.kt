/*
 * Holds one store entry: its type, id, text, payload and price.
 */
package jp.co.lanlenix.drill.model

data class StoreItem(
        val itemType: String,
        val itemId: Int,
        val description: String,
        val item: Any,
        val localizedPrice: String)
