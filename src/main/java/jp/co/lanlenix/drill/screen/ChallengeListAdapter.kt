/*
 * Turns each Challenge into a card with a hero image, a title, a completion icon, a review button
 * and progress. Image loading and all taps go through the listener, so the fragment decides what
 * they do. The card's state picks one of three looks, and rows are read by index from the same
 * ObservableList the fragment observes.
 */
package jp.co.lanlenix.drill.screen

import android.graphics.Color
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import jp.co.lanlenix.drill.R
import jp.co.lanlenix.drill.lib.Observable
import jp.co.lanlenix.drill.lib.ObservableList
import jp.co.lanlenix.drill.lib.translate
import jp.co.lanlenix.drill.model.Challenge
import jp.co.lanlenix.drill.model.Lang

internal class ChallengeListAdapter(
        private val challenges: ObservableList<Challenge>,
        private val lang: Observable<Lang>,
        internal val listener: ChallengeListListener
) : RecyclerView.Adapter<ChallengeListViewHolder>() {
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ChallengeListViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.view_challenge_card, viewGroup, false)
        return ChallengeListViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ChallengeListViewHolder, position: Int) {
        // Language is read once per bind, so labels change only when the row is rebound.
        val lang = this.lang.value
        val challenge = challenges[position]

        val heroImage = challenge.course.heroImage
        listener.setImageView(viewHolder.cardImage, heroImage)

        viewHolder.headingText.text = challenge.course.title

        // Three cases: an unfinished challenge shows the in-progress icon and hides the button; a
        // finished one with a review requested shows an outlined review-comment button; any other
        // finished one shows a filled review-request button.
        if (!challenge.isCompleted) {
            viewHolder.isCompleted.setImageResource(R.drawable.check_course_in_progress)
            viewHolder.cardButton.visibility = View.GONE
        } else if (challenge.isReviewRequested) {
            viewHolder.isCompleted.setImageResource(R.drawable.check_course_completed)
            viewHolder.cardButton.visibility = View.VISIBLE
            viewHolder.cardButton.text = translate(R.string.review_comment, lang)
            viewHolder.cardButton.setTextColor(Color.parseColor("#29ABE3"))
            viewHolder.cardButton.setBackgroundResource(R.drawable.stroke_button)
        } else {
            viewHolder.isCompleted.setImageResource(R.drawable.check_course_completed)
            viewHolder.cardButton.visibility = View.VISIBLE
            viewHolder.cardButton.text = translate(R.string.review_request, lang)
            viewHolder.cardButton.setTextColor(Color.WHITE)
            viewHolder.cardButton.setBackgroundResource(R.drawable.review_request_button)
        }

        // Progress is rounded for both the bar and the label, so 66.6 becomes 67 and the text
        // reads "67%".
        viewHolder.progressBar.progress = Math.round(challenge.getProgress()).toInt()
        viewHolder.progressText.text = translate(R.string.course_progress, lang)
        viewHolder.progressValue.text = "${Math.round(challenge.getProgress()).toInt()}%"

        // position is the one captured at bind time, and the tap reaches the listener after a 100
        // ms delay on the binding thread's looper.
        viewHolder.itemView.setOnClickListener {
            Handler().postDelayed({
                listener.onClickItem(position)
            }, 100)
        }
        viewHolder.cardButton.setOnClickListener {
            listener.onClickCardButton(position)
        }
    }

    override fun getItemCount(): Int {
        // The count comes from challenges.list, while items are fetched through the list's index
        // operator.
        return challenges.list.size
    }

    interface ChallengeListListener {
        fun onClickItem(position: Int)
        fun onClickCardButton(position: Int)
        fun setImageView(imageView: ImageView, imagePath: String)
    }
}
