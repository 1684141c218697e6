/*
 * Renders a fixed list of MenuItem rows. Each row shows its label resource translated with the
 * language observable's current value, plus an icon only when the item has one. Taps are forwarded
 * to Listener as the row's adapter position, and the owner maps that position back to the same
 * list to pick an action.
 */
package jp.co.lanlenix.drill.screen

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import jp.co.lanlenix.drill.R
import jp.co.lanlenix.drill.lib.Observable
import jp.co.lanlenix.drill.lib.translate
import jp.co.lanlenix.drill.model.Lang

class MyPageListAdapter(
    private val lang: Observable<Lang>,
    private val menuConfig: List<MenuItem>,
    private val listener: Listener
): RecyclerView.Adapter<MyPageViewHolder>() {

    interface Listener {
        fun onClickItem(position: Int)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MyPageViewHolder {
        return MyPageViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.view_my_page_item, viewGroup, false))
    }

    /**
     * The label is translated when the row is bound, so a language change shows only after the
     * owner rebinds the rows.
     */
    override fun onBindViewHolder(viewHolder: MyPageViewHolder, position: Int) {
        val item = menuConfig[position]

        viewHolder.textLabel.text = translate(item.labelResource, lang.value)
        item.iconResource?.let { viewHolder.icon.setImageResource(it) }

        // A fresh click listener is set on every bind and captures this bind's position.
        viewHolder.itemView.setOnClickListener {
            this.listener.onClickItem(position)
        }
    }

    override fun getItemCount(): Int {
        return menuConfig.size
    }
}
