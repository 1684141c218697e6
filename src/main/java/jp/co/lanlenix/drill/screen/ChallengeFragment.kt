/*
 * Shows one challenge: a heading, a hero image, a list of lesson cards and two buttons, all fed by
 * the ChallengeViewModel passed in. onCreateView looks up the views, then setup installs click
 * handlers and the adapter, then bind subscribes to the view model's observables. Card taps and
 * the history button navigate to whatever screen the view model returns. The restart button opens
 * RestartDialogFragment, which shares the same view model.
 */
package jp.co.lanlenix.drill.screen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import jp.co.lanlenix.drill.R
import jp.co.lanlenix.drill.lib.translate

class ChallengeFragment(private val viewModel: ChallengeViewModel) : BaseFragment() {
    private lateinit var textView: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var imageView: ImageView
    private lateinit var challengeRestartButton: Button
    private lateinit var pastChallengeButton: Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_challenge, container, false)

        textView = view.findViewById(R.id.challenge_heading_text)
        recyclerView = view.findViewById(R.id.recycler_view)
        imageView = view.findViewById(R.id.challenge_image)
        challengeRestartButton = view.findViewById(R.id.challenge_restart_button)
        pastChallengeButton = view.findViewById(R.id.past_challenge_button)

        setup()
        bind()
        return view
    }

    private fun setup() {
        challengeRestartButton.setOnClickListener {
            val dialog = RestartDialogFragment(viewModel)
            val transaction = childFragmentManager.beginTransaction()
            // show(transaction, null) commits this transaction, which goes on the child back stack
            // with no name and no tag.
            transaction.addToBackStack(null)
            dialog.show(transaction, null)
        }
        pastChallengeButton.setOnClickListener {
            navigate(viewModel.getScreenOnChallengeHistoryTap())
        }

        // The adapter reads lessonCards and language itself, and the anonymous listener only
        // forwards taps to the private onClickItem.
        recyclerView.adapter = ListAdapter(viewModel.lessonCards, viewModel.language, object : ListAdapter.Listener {
            override fun onClickItem(position: Int) {
                this@ChallengeFragment.onClickItem(position)
            }
        })
    }

    private fun bind() {
        viewModel.language.observe {
            challengeRestartButton.text = translate(R.string.save_and_restart, it)
            pastChallengeButton.text = translate(R.string.see_past_challenge, it)
        }
        viewModel.title.observe {
            updateActionBar()
            textView.text = it
        }
        viewModel.heroImage.observe {
            setImageView(this.imageView, it)
        }
        // The observer's position is null for a whole-list change, and otherwise the index of the
        // one changed card.
        viewModel.lessonCards.observe { _, position ->
            reloadData(position)
        }
    }

    override fun updateActionBar() {
        super.updateActionBar()

        appActivity?.supportActionBar?.title = viewModel.title.value
    }

    /**
     * For example, position 3 rebinds only row 3 and null rebinds every row; if no adapter is set
     * yet, ?.run does nothing.
     */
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
        navigate(viewModel.getScreenOnLessonTap(viewModel.lessonCards[position]))
    }

    override fun onResume() {
        super.onResume()
        // Called on every resume, including a return from a screen opened here.
        viewModel.trackScreen()
    }
}
