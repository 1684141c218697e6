/*
 * Shows the review comments of a challenge. onCreateView inflates the layout and finds the list
 * and text field, then setup attaches an adapter over viewModel.comments. bind then observes two
 * things: the title, which is pushed into the action bar, and the comments list. A comment change
 * refreshes one row or all rows, depending on whether the observer reports a position.
 */
package jp.co.lanlenix.drill.screen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import jp.co.lanlenix.drill.R

/**
 * コメントリスト
 */
class ReviewCommentFragment(private val viewModel: ReviewCommentViewModel) : BaseFragment() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var textInput: TextInputEditText

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.fragment_review_comment, container, false)
        recyclerView = view.findViewById(R.id.review_comments)
        textInput = view.findViewById(R.id.review_comment_text)
        setup()
        bind()
        return view
    }

    private fun setup() {
        // The listener object is empty because ReviewCommentListAdapter.Listener declares no
        // methods.
        recyclerView.adapter = ReviewCommentListAdapter(
            viewModel.comments,
            listener = object : ReviewCommentListAdapter.Listener {}
        )
    }

    private fun bind() {
        // Each title update sets the action bar title, and does nothing when there is no
        // appActivity or action bar.
        viewModel.title.observe { title ->
            appActivity?.supportActionBar?.setTitle(title)
        }
        viewModel.comments.observe { _, position ->
            reloadData(position)
        }
    }

    /**
     * Returns without refreshing if setup has not yet set an adapter; a null position triggers a
     * full redraw, otherwise a single row.
     */
    private fun reloadData(position: Int?) {
        val adapter = recyclerView.adapter ?: return
        if (position == null) {
            adapter.notifyDataSetChanged()
        } else {
            adapter.notifyItemChanged(position)
        }
    }
}
