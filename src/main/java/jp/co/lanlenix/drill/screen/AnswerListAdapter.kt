/*
 * Binds a list of QuestionWithAnswer items to RecyclerView rows, one row per item, using
 * AnswerViewHolder for the views. Each row shows a 1-based number and the answer title, or the
 * question's title placeholder in grey. The question's answerType decides whether the row shows
 * the answer text or the first answer image. Row clicks are passed to a Listener as the adapter
 * position.
 */
package jp.co.lanlenix.drill.screen

import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jp.co.lanlenix.drill.R
import jp.co.lanlenix.drill.lib.Observable
import jp.co.lanlenix.drill.lib.ObservableList
import jp.co.lanlenix.drill.model.AnswerType
import jp.co.lanlenix.drill.model.Lang
import jp.co.lanlenix.drill.model.QuestionWithAnswer

internal class AnswerListAdapter(
        private val questionsWithAnswers: ObservableList<QuestionWithAnswer>,
        private val lang: Observable<Lang>,
        private val listener: Listener
) : RecyclerView.Adapter<AnswerViewHolder>() {
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): AnswerViewHolder {

        val view = LayoutInflater.from(viewGroup.context).inflate(
                R.layout.view_lesson_question_list_item,
                viewGroup,
                false
        )

        return AnswerViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: AnswerViewHolder, position: Int) {
        val questionWithAnswer = questionsWithAnswers[position]
        val question = questionWithAnswer.question
        val answer = questionWithAnswer.answer
        val images = answer.answerImages
        // Numbers rows from 1 and appends an ideographic space (U+3000), so position 0 shows "1."
        // followed by that space.
        viewHolder.index.text = "${position + 1}.\u3000"

        // Exactly one of the text and image views is visible per row. Both branches set both
        // visibilities because a recycled row may carry the other state.
        if (question.answerType == AnswerType.IMAGE) {
            viewHolder.answerText.visibility = View.GONE
            viewHolder.answerImage.visibility = View.VISIBLE
        } else {
            viewHolder.answerText.visibility = View.VISIBLE
            viewHolder.answerImage.visibility = View.GONE
        }

        // An empty title falls back to the question's titlePlaceholder, and the number and title
        // both turn light grey to mark the answer as unfilled.
        if (!answer.title.isEmpty()) {
            viewHolder.index.setTextColor(Color.parseColor("#29ABE3"))       // TODO: Move to resource
            viewHolder.titleText.text = answer.title
            viewHolder.titleText.setTextColor(Color.parseColor("#333333"))
        } else {
            viewHolder.titleText.setTextColor(Color.parseColor("#CCCCCC"))
            viewHolder.index.setTextColor(Color.parseColor("#CCCCCC"))
            viewHolder.titleText.text = question.titlePlaceholder
        }
        // In the same way, an empty answer text shows bodyPlaceholder in light grey.
        if (!answer.text.isEmpty()) {
            viewHolder.answerText.text = answer.text
            viewHolder.answerText.setTextColor(Color.parseColor("#888888"))
        } else {
            viewHolder.answerText.text = question.bodyPlaceholder
            viewHolder.answerText.setTextColor(Color.parseColor("#CCCCCC"))
        }

        // Only the first image is shown; with none, a recycled row's image is cleared.
        if (images.isNotEmpty()) {
            viewHolder.answerImage.setImageBitmap(BitmapFactory.decodeByteArray(images[0]!!.image, 0, images[0]!!.image.size))
        } else {
            viewHolder.answerImage.setImageBitmap(null)
        }

        viewHolder.itemView.setOnClickListener {
            listener.onClickItem(position)
        }
    }

    /**
     * Counts the list inside the ObservableList, which is the one indexed in onBindViewHolder.
     */
    override fun getItemCount() = questionsWithAnswers.list.size

    interface Listener {
        fun onClickItem(position: Int)
    }
}
