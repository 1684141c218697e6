/*
 * Holds the views of one challenge card so that a RecyclerView adapter can fill them on each bind.
 * Each findViewById lookup runs once, when the holder is built from an inflated card layout,
 * rather than on every bind.
 */
package jp.co.lanlenix.drill.screen

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import jp.co.lanlenix.drill.R

/**
 * 挑战列表 ViewHolder
 */
class ChallengeListViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val cardImage: ImageView = view.findViewById(R.id.challenge_card_image)
    val headingText: TextView = view.findViewById(R.id.challenge_card_heading_text)
    val isCompleted: ImageView = view.findViewById(R.id.challenge_card_is_completed)
    val progressBar: ProgressBar = view.findViewById(R.id.progress_bar)
    val progressText: TextView = view.findViewById(R.id.progress_text)
    val progressValue: TextView = view.findViewById(R.id.progress_value)
    val cardButton: TextView = view.findViewById(R.id.challenge_card_button)
}
