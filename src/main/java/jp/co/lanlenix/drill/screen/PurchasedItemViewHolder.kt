/*
 * Looks up the four views of the store item card once per holder, so the adapter can fill them on
 * every bind. Each !! makes construction throw if the inflated layout lacks that id.
 */
package jp.co.lanlenix.drill.screen

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.lanlenix.drill.R

/**
 * 購入済みアイテム
 */
class PurchasedItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val itemLabel = view.findViewById<TextView>(R.id.store_item_card_heading_text)!!
    val itemTypeLabel = view.findViewById<TextView>(R.id.store_item_card_text)!!
    val priceText = view.findViewById<TextView>(R.id.store_item_price_text)!!
    val itemImage = view.findViewById<ImageView>(R.id.store_item_card_image)!!
}
