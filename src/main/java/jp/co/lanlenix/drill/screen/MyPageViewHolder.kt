/*
 * Holds one my-page list row for a RecyclerView, looking up its name label and icon views once
 * when the holder is created.
 */
package jp.co.lanlenix.drill.screen

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import jp.co.lanlenix.drill.R

class MyPageViewHolder(view: View): RecyclerView.ViewHolder(view) {
    val textLabel: TextView
    val icon: ImageView

    init {
        textLabel = view.findViewById(R.id.my_page_list_item_name)
        icon = view.findViewById(R.id.my_page_list_item_icon)
    }
}
