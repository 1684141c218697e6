/*
 * Renders each ChallengeReviewComment as a row showing its body and its createdAt value as text.
 * Rows are read by index from comments, and the row count follows comments.list. Listener declares
 * no methods, so the stored listener receives no events.
 */
package jp.co.lanlenix.drill.screen

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jp.co.lanlenix.drill.R
import jp.co.lanlenix.drill.lib.ObservableList
import jp.co.lanlenix.drill.model.ChallengeReviewComment

/**
 * コメントリスト
 */
class ReviewCommentListAdapter(
    private val comments: ObservableList<ChallengeReviewComment>,
    private val listener: Listener
) : RecyclerView.Adapter<ReviewCommentViewHolder>() {
    interface Listener {
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ReviewCommentViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.view_review_comment, viewGroup, false)
        return ReviewCommentViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ReviewCommentViewHolder, position: Int) {
        val item = comments[position]
        viewHolder.textLabel.text = item.body
        // Uses createdAt's own toString output, with no date formatting or locale applied here.
        viewHolder.date.text = item.createdAt.toString()
    }

    override fun getItemCount(): Int {
        return comments.list.size
    }
}
