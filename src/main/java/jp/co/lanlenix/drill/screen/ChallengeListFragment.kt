/*
 * Lists the user's challenges with ChallengeListAdapter and turns taps into navigation chosen by
 * ChallengeListViewModel. mounted() runs in onCreate, before any view exists; the view then
 * installs the adapter and observes title and list changes. Where the card button leads depends on
 * whether a review is already requested, the same flag the adapter uses for the button label.
 */
package jp.co.lanlenix.drill.screen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import jp.co.lanlenix.drill.R

class ChallengeListFragment(private val viewModel: ChallengeListViewModel) : BaseFragment() {
    private lateinit var recyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Because this is in onCreate, it runs once per fragment instance, not each time the view
        // is recreated.
        viewModel.mounted()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_challenge_list, container, false)

        recyclerView = view.findViewById(R.id.challenge_recycler_view)

        setup()
        bind()
        return view
    }

    private fun setup() {
        recyclerView.adapter = ChallengeListAdapter(viewModel.challenges, viewModel.language, object : ChallengeListAdapter.ChallengeListListener {
            override fun onClickItem(position: Int) {
                this@ChallengeListFragment.onClickItem(position)
            }

            override fun onClickCardButton(position: Int) {
                this@ChallengeListFragment.onClickCardButton(position)
            }

            override fun setImageView(imageView: ImageView, imagePath: String) {
                this@ChallengeListFragment.setImageView(imageView, imagePath)
            }
        })
    }

    private fun bind() {
        viewModel.title.observe {
            // The title goes straight to the action bar.
            appActivity?.supportActionBar?.title = it
        }
        // A null position means every card is reloaded; otherwise only that one card is.
        viewModel.challenges.observe { _, position ->
            reloadData(position)
        }
    }

    private fun reloadData(position: Int?) {
        recyclerView.adapter?.run {
            if (position == null) {
                notifyDataSetChanged()
            } else {
                notifyItemChanged(position)
            }
        }
    }

    private fun onClickItem(position: Int) {
        navigate(viewModel.getScreenOnChallengeTap(viewModel.challenges[position]))
    }

    private fun onClickCardButton(position: Int) {
        val challenge = viewModel.challenges[position]
        // The button is hidden for unfinished challenges, so this only sees finished ones: an
        // unrequested challenge opens the request screen and a requested one opens the review
        // comment screen.
        val screen = if (!challenge.isReviewRequested) {
            viewModel.getScreenOnRequestReviewTap(challenge)
        } else {
            viewModel.getScreenOnReviewCommentTap(challenge)
        }
        navigate(screen)
    }
}
