/*
 * Holds the heading, body and thumbnail views of one inflated memo row, looked up once so
 * MemoListAdapter can set them on each bind.
 */
package jp.co.lanlenix.drill.screen

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.lanlenix.drill.R

class MemoListItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val headingText: TextView = view.findViewById(R.id.memo_list_item_heading)
    val bodyText: TextView = view.findViewById(R.id.memo_list_item_body)
    val thumbnailImage: ImageView = view.findViewById(R.id.memo_list_item_thumbnail)
}
