/*
 * Looks up the list row's child views once, when the holder is created. AnswerListAdapter can then
 * set text, colors, images and visibility on each bind without searching the row again.
 */
package jp.co.lanlenix.drill.screen

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.lanlenix.drill.R

internal class AnswerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val textContainer: LinearLayout = itemView.findViewById(R.id.answer_text_container)
    val titleContainer: LinearLayout = itemView.findViewById(R.id.answer_title_container)
    val index: TextView = itemView.findViewById(R.id.answer_index)
    val titleText: TextView = itemView.findViewById(R.id.answer_title_text)
    val answerText: TextView = itemView.findViewById(R.id.answer_text)
    val answerImage: ImageView = itemView.findViewById(R.id.answer_image)
}
