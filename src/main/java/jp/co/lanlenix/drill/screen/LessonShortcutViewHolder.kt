/*
 * Holds the title and subtitle TextViews of one shortcut row. Both are looked up once when the
 * holder is created, so binding only sets their text and color.
 */
package jp.co.lanlenix.drill.screen

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.lanlenix.drill.R

internal class LessonShortcutViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val titleText: TextView
    val subtitleText: TextView

    init {
        titleText = view.findViewById(R.id.lesson_shortcut_lesson_title)
        subtitleText = view.findViewById(R.id.lesson_shortcut_lesson_subtitle)
    }
}
