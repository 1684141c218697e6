/*
 * Binds each LessonCard in an observable list to an inflated lesson-card view, picking a status
 * icon from the card's attempt and showing its rounded progress. The row count reads the list size
 * at call time, and the language for the progress label is read from lang only when a row is
 * bound, so neither is observed here. Taps are passed to the Listener by position after a short
 * delay.
 */
package jp.co.lanlenix.drill.screen

import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jp.co.lanlenix.drill.R
import jp.co.lanlenix.drill.lib.Observable
import jp.co.lanlenix.drill.lib.ObservableList
import jp.co.lanlenix.drill.lib.translate
import jp.co.lanlenix.drill.model.Lang
import jp.co.lanlenix.drill.model.LessonCard
import jp.co.lanlenix.drill.model.LessonStatus

 internal class ListAdapter(private val lessonCards: ObservableList<LessonCard>,
                   private val lang: Observable<Lang>,
                   val listener: ListAdapter.Listener)
    : RecyclerView.Adapter<ViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.view_lesson_card, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val language = lang.value
        val lessonCard = lessonCards.get(position)
        val lesson = lessonCard.lesson
        val attempt = lessonCard.attempt

        // The progress is rounded to a whole percent, e.g. 42.5 becomes 43, and a missing attempt
        // or missing progress gives 0.
        val progress = attempt?.progress?.let { Math.round(it).toInt() } ?: 0

        viewHolder.indexText.text = lesson.subtitle
        viewHolder.headingText.text = lesson.title
        // A null attempt shows the lock icon, a COMPLETED status shows the completed check, and
        // any other status shows the in-progress check; the price text is hidden in every branch.
        if (attempt == null) {
            viewHolder.isCompleted.setImageResource(R.drawable.lock)
            viewHolder.priceText.visibility = View.GONE
        } else if (attempt.status == LessonStatus.COMPLETED) {

            viewHolder.isCompleted.setImageResource(R.drawable.check_lesson_completed)
            viewHolder.priceText.visibility = View.GONE
        } else {

            viewHolder.isCompleted.setImageResource(R.drawable.check_lesson_in_progress)
            viewHolder.priceText.visibility = View.GONE
        }
        viewHolder.detailText.text = lesson.descriptionText

        viewHolder.progressBar.progress = progress
        viewHolder.progressText.text = translate(R.string.lesson_progress, language)
        viewHolder.progressValue.text = "$progress%"

        viewHolder.itemView.setOnClickListener {
            // The position is captured at bind time and delivered about 100 ms later on the looper
            // of the thread that created the Handler.
            Handler().postDelayed({ listener.onClickItem(position) }, 100)
        }

    }

    override fun getItemCount(): Int {
        return lessonCards.list.size
    }

     interface Listener {
        fun onClickItem(position: Int)
    }
}
