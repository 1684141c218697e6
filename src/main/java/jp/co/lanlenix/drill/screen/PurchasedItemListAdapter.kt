/*
 * Lists purchased items by pairing storeItems and challenges at the same index. The challenge
 * supplies the row title and the store item supplies the type text. Every row's price label shows
 * the translated "purchased" text in gray instead of a price. The row count comes from challenges
 * alone, so storeItems must hold at least as many entries. Taps go to the Listener with the
 * position the row was last bound with.
 */
package jp.co.lanlenix.drill.screen

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jp.co.lanlenix.drill.R
import jp.co.lanlenix.drill.lib.Observable
import jp.co.lanlenix.drill.lib.ObservableList
import jp.co.lanlenix.drill.lib.translate
import jp.co.lanlenix.drill.model.Challenge
import jp.co.lanlenix.drill.model.Lang
import jp.co.lanlenix.drill.model.StoreItem

/**
 * 購入済みアイテム一覧リスト
 */
class PurchasedItemListAdapter(
    private val storeItems: ObservableList<StoreItem>,
    private val challenges: ObservableList<Challenge>,
    private val language: Observable<Lang>,
    private val listener: Listener
) : RecyclerView.Adapter<PurchasedItemViewHolder>() {
    /**
     * Receives the adapter position of a tapped card, which the owner maps back to its own
     * challenges list.
     */
    interface Listener {
        fun onClickItem(position: Int)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): PurchasedItemViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.view_store_item_card, viewGroup, false)
        return PurchasedItemViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: PurchasedItemViewHolder, position: Int) {
        // The language is read once per bind, so a language change appears only after rows are
        // rebound.
        val lang = language.value
        val storeItem = storeItems[position]
        val challenge = challenges[position]

        viewHolder.itemImage.setImageResource(R.drawable.challenge)
        viewHolder.itemLabel.text = challenge.course.title
        viewHolder.itemTypeLabel.text = storeItem.itemType
        viewHolder.priceText.text = translate(R.string.purchased, lang)
        // The gray text and stroke background mark the row as already owned.
        viewHolder.priceText.setTextColor(Color.parseColor("#AAAAAA"))
        viewHolder.priceText.setBackgroundResource(R.drawable.corner_radius_stroke_gray)

        // The lambda captures this bind's position, and the fragment rebinds rows when challenges
        // change.
        viewHolder.itemView.setOnClickListener {
            listener.onClickItem(position)
        }
    }

    /**
     * Only challenges sets the size, while onBindViewHolder also indexes storeItems with the same
     * position.
     */
    override fun getItemCount(): Int {
        return challenges.list.size
    }
}
