/*
 * Renders each lesson of an observable list as a card for the course preview. The item count and
 * row data come straight from the shared lesson list, so the list owner must notify the adapter
 * when it changes. Progress is drawn as a fixed empty state.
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
import jp.co.lanlenix.drill.model.Lang
import jp.co.lanlenix.drill.model.Lesson

internal class CoursePreviewListAdapter(private val lessons: ObservableList<Lesson>, private val lang: Observable<Lang>, private val listener: Listener) : RecyclerView.Adapter<CoursePreviewViewHolder>() {

    interface Listener

    override fun getItemCount(): Int {
        // The size is read from the live list on each call, so it tracks changes as soon as the
        // adapter is notified.
        return lessons.list.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CoursePreviewViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.view_lesson_card, viewGroup, false)

        return CoursePreviewViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: CoursePreviewViewHolder, position: Int) {
        // The language is read only at bind time, so a language change shows on a card only after
        // that card is rebound.
        val lang = lang.value
        val lesson = lessons[position]
        // binding
        viewHolder.indexText.text = lesson.subtitle
        viewHolder.headingText.text = lesson.title
        // update progress
        viewHolder.isCompleted.setColorFilter(Color.parseColor("#EEEEEE"))
        viewHolder.progressBar.progress = 0
        viewHolder.progressText.text = translate(R.string.lesson_progress, lang)
        viewHolder.progressValue.text = "${viewHolder.progressBar.progress}%"
    }
}
