/*
 * Holds the four card views that a store-item row fills, looked up once when the holder is created
 * so that each rebind from StoreItemListAdapter reuses them instead of searching the view tree
 * again.
 */
package jp.co.lanlenix.drill.screen

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import jp.co.lanlenix.drill.R

internal class StoreItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val itemLabel: TextView
    val itemTypeLabel: TextView
    val priceText : TextView
    val itemImage: ImageView

    init {
        itemLabel = itemView.findViewById(R.id.store_item_card_heading_text)
        itemTypeLabel = itemView.findViewById(R.id.store_item_card_text)
        priceText = itemView.findViewById(R.id.store_item_price_text)
        itemImage = itemView.findViewById(R.id.store_item_card_image)
    }
}
