/*
 * Holds the comment text and date views of one review comment row. Each !! throws at construction
 * if its id is missing.
 */
package jp.co.lanlenix.drill.screen

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.lanlenix.drill.R

class ReviewCommentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val textLabel = view.findViewById<TextView>(R.id.review_comment)!!
    val date = view.findViewById<TextView>(R.id.review_comment_date)!!
}
