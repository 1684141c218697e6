/*
 * Holds the views of one lesson card. All of them are looked up once, when the holder is created,
 * so binding can reuse them without repeated lookups.
 */
package jp.co.lanlenix.drill.screen

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.lanlenix.drill.R

/**
 * The view must be inflated from a layout that contains every ID looked up below, or creation
 * fails.
 */
internal class CoursePreviewViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val indexText: TextView = view.findViewById(R.id.lesson_card_index_text)
    val headingText: TextView = view.findViewById(R.id.lesson_card_heading_text)
    val detailText: TextView = view.findViewById(R.id.lesson_card_detail_text)
    val isCompleted: ImageView = view.findViewById(R.id.lesson_card_is_completed)
    val progressBar: ProgressBar = view.findViewById(R.id.progress_bar)
    val progressText: TextView = view.findViewById(R.id.progress_text)
    val progressValue: TextView = view.findViewById(R.id.progress_value)
}
