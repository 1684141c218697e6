/*
 * Binds each entry of an observable store-item list to an inflated card, filling the holder's
 * title, type, price and image, and passes taps to a listener by adapter position. The row count
 * is read from the list's backing list, so whoever owns the list must notify this adapter when it
 * changes.
 */
package jp.co.lanlenix.drill.screen

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import jp.co.lanlenix.drill.R
import jp.co.lanlenix.drill.lib.ObservableList
import jp.co.lanlenix.drill.model.Challenge
import jp.co.lanlenix.drill.model.StoreItem

/**
 * Shows one card per store item, titled with the challenge the item carries.
 */
internal class StoreItemListAdapter(
    private val storeItems: ObservableList<StoreItem>,
    private val challenges: ObservableList<Challenge>,
    private val listener: Listener
) : RecyclerView.Adapter<StoreItemViewHolder?>() {
    interface Listener {
        fun onClickItem(position: Int)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): StoreItemViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.view_store_item_card, viewGroup, false)
        return StoreItemViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: StoreItemViewHolder, position: Int) {
        val storeItem = storeItems[position]
        // Every store item must carry a Challenge; any other item type makes this cast throw
        // ClassCastException.
        val challenge = storeItem.item as Challenge

        viewHolder.itemImage.setImageResource(R.drawable.challenge)
        viewHolder.itemLabel.text = challenge.course.title
        viewHolder.itemTypeLabel.text = storeItem.itemType
        viewHolder.priceText.text = storeItem.localizedPrice
        viewHolder.priceText.setTextColor(Color.parseColor("#29ABE3"))
        viewHolder.priceText.setBackgroundResource(R.drawable.corner_radius_stroke_main)
        // The captured position is the one current at bind time, and the listener's owner looks
        // the item up again by that index.
        viewHolder.itemView.setOnClickListener { listener.onClickItem(position) }
    }

    override fun getItemCount(): Int {
        return storeItems.list.count()
    }
}
