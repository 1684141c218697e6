/*
 * Renders each lesson attempt from the view model as a row with a title and subtitle. It
 * highlights the title of the lesson whose id equals the view model's challenging lesson id. Row
 * taps are forwarded by position to a Listener supplied by the owning fragment.
 */
package jp.co.lanlenix.drill.screen

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jp.co.lanlenix.drill.R

internal class LessonShortcutListAdapter(private val viewModel: LessonShortcutListViewModel, private val listener: LessonShortcutListAdapter.Listener) :
    RecyclerView.Adapter<LessonShortcutViewHolder>()  {

    /**
     * Pass click-events to fragment
     */
    interface Listener {
        fun onClickItem(position: Int)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): LessonShortcutViewHolder {
        val layoutInflater = LayoutInflater.from(viewGroup.context)
        val itemView = layoutInflater.inflate(R.layout.view_lesson_shortcut_list_item, viewGroup, false)
        return LessonShortcutViewHolder(itemView)
    }

    override fun onBindViewHolder(viewHolder: LessonShortcutViewHolder, position: Int) {

        val lessonAttempt = viewModel.lessonAttempts[position]
        val lesson = lessonAttempt.lesson

        // This is read on every bind, so rebinding a row after the id changes recolors it.
        val currentLessonId = viewModel.challengingLessonId

        viewHolder.titleText.text = lesson.title
        viewHolder.subtitleText.text = lesson.subtitle
        // Both branches set a color because recycled holders keep the color of their previous
        // item; only the matching lesson gets the highlight.
        if(currentLessonId == lesson.id) {
            viewHolder.titleText.setTextColor(Color.parseColor("#29ABE3"))
        } else {
            viewHolder.titleText.setTextColor(Color.parseColor("#333333"))
        }

        /**
         * Pass onClick event to fragment
         */
        viewHolder.itemView.setOnClickListener { listener.onClickItem(position) }

    }

    override fun getItemCount(): Int {
        // The count comes from the backing list, while rows are read through the indexed get on
        // lessonAttempts.
        return viewModel.lessonAttempts.list.size
    }

}
