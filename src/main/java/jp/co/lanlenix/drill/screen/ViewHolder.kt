/*
 * Caches the views of a lesson card, covering its texts, completion image, progress display and
 * price, so that an adapter can fill them on each bind without looking them up again.
 */
package jp.co.lanlenix.drill.screen

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import jp.co.lanlenix.drill.R

internal class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val indexText: TextView
    val headingText: TextView
    val detailText: TextView
    val isCompleted: ImageView
    val progressBar: ProgressBar
    val progressText: TextView
    val progressValue: TextView
    val priceText: TextView

    /**
     * Each id must exist in the inflated card layout, because every property is non-null and has
     * to be set here.
     */
    init {
        indexText = itemView.findViewById(R.id.lesson_card_index_text)
        headingText = itemView.findViewById(R.id.lesson_card_heading_text)
        detailText = itemView.findViewById(R.id.lesson_card_detail_text)
        isCompleted = itemView.findViewById(R.id.lesson_card_is_completed)
        progressBar = itemView.findViewById(R.id.progress_bar)
        progressText = itemView.findViewById(R.id.progress_text)
        progressValue = itemView.findViewById(R.id.progress_value)
        priceText = itemView.findViewById(R.id.lesson_card_price_text)
    }
}
