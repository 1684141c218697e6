/*
 * Shows a lesson's questions with their answers in a list, along with a progress bar, complete and
 * save buttons and a share section, all driven by the view model passed to the constructor.
 * onCreateView looks up every view, then setup attaches the adapter and click handlers, and then
 * bind subscribes to view-model values so each change updates text, visibility or list rows. Taps
 * on rows, buttons and the shortcut menu item open other screens or dialogs. The dialogs are given
 * the same view model. Share errors reported by the view model appear as dialogs and are then
 * cleared.
 */
package jp.co.lanlenix.drill.screen

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import jp.co.lanlenix.drill.R
import jp.co.lanlenix.drill.lib.translate
import jp.co.lanlenix.drill.model.Lang

/**
 * Keeps no data of its own beyond view references; everything shown is read from viewModel, which
 * the dialogs opened here also receive.
 */
class LessonQuestionListFragment(private val viewModel: LessonQuestionListViewModel) : BaseFragment() {
    /**
     * All lateinit view fields are assigned in onCreateView; touching one before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var titleView: TextView
    private lateinit var descriptionView: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var progressText: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var progressValue: TextView
    private lateinit var completeButton: Button
    private lateinit var saveButton: Button
    private lateinit var shareButtonContainer: View
    private lateinit var shareButton: Button
    private lateinit var shareGuideText: TextView
    private lateinit var sharePageContainer: View
    private lateinit var showSharePageButton: Button
    private lateinit var deleteSharePageButton: Button

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view =
            inflater.inflate(R.layout.fragment_lesson_question_list, container, false)
        titleView = view.findViewById(R.id.answer_list_text)
        descriptionView = view.findViewById(R.id.answer_list_description)
        recyclerView = view.findViewById(R.id.answer_recycler_view)
        progressBar = view.findViewById(R.id.progress_bar)
        progressText = view.findViewById(R.id.progress_text)
        progressValue = view.findViewById(R.id.progress_value)
        completeButton = view.findViewById(R.id.lesson_complete_button)
        saveButton = view.findViewById(R.id.lesson_save_button)
        shareButtonContainer = view.findViewById(R.id.answer_share_container)
        shareButton = view.findViewById(R.id.answer_share_button)
        shareGuideText = view.findViewById(R.id.answer_share_guide)
        sharePageContainer = view.findViewById(R.id.shared_answer_container)
        showSharePageButton = view.findViewById(R.id.show_share_page_button)
        deleteSharePageButton = view.findViewById(R.id.delete_share_page_button)

        // Order matters: setup needs every field assigned, and bind comes after setup because its
        // language observer calls reloadData, which does nothing while recyclerView has no
        // adapter.
        setup()

        bind()

        return view
    }

    private fun setup() {
        // The adapter gets the questionsWithAnswers object itself; this fragment never passes it
        // new data, only tells it which rows changed through reloadData.
        val adapter = AnswerListAdapter(
            viewModel.questionsWithAnswers,
            viewModel.language,
            object : AnswerListAdapter.Listener {
                override fun onClickItem(position: Int) {
                    // Forwards the tapped adapter position unchanged, so it must equal the index
                    // into questionsWithAnswers used by onClickItem.
                    this@LessonQuestionListFragment.onClickItem(position)
                }
            }
        )
        recyclerView.adapter = adapter

        recyclerView.addItemDecoration(DividerItemDecoration(recyclerView.context, DividerItemDecoration.VERTICAL))

        // Differs from the save button only in passing true as the second argument; both dialog
        // transactions go on the back stack, so Back pops them.
        completeButton.setOnClickListener {
            fragmentManager?.beginTransaction()
                ?.addToBackStack(null)
                ?.let {
                    CompletedDialogFragment(viewModel, true)
                        .show(it, "completed")
                }
        }

        saveButton.setOnClickListener {
            fragmentManager?.beginTransaction()
                ?.addToBackStack(null)
                ?.let {
                    CompletedDialogFragment(viewModel)
                        .show(it, "completed")
                }
        }

        // Unlike complete and save, this dialog uses the activity's fragment manager and no
        // back-stack entry.
        shareButton.setOnClickListener {
            viewModel.trackEvent("share_start")
            appActivity?.supportFragmentManager?.let {
                CreateSharePageDialogFragment(viewModel)
                    .show(it, "createSharePage")
            }
        }

        showSharePageButton.setOnClickListener {
            viewModel.openSharedAttempt()

            viewModel.trackEvent("share_page_open")
        }

        deleteSharePageButton.setOnClickListener {
            // context!! throws if the fragment is detached when tapped. Deletion and its tracking
            // run only from the positive button; cancel does nothing.
            AlertDialog.Builder(context!!)
                .setMessage(R.string.confirm_delete_share_page.translate(viewModel.language.value))
                .setPositiveButton(R.string.sakujo.translate(viewModel.language.value)) { _, _ ->
                    viewModel.deleteSharedAttempt()

                    viewModel.trackEvent("share_page_delete")
                }
                .setNegativeButton(R.string.cancel.translate(viewModel.language.value)) { _, _ -> }
                .create()
                .show()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.lesson_question_list_menu, menu)

        val item = menu.findItem(R.id.action_lesson_shortcut)
        item.icon?.let {
            // mutate gives this icon its own drawable state, so the white tint does not spread to
            // other uses of the same drawable.
            it.mutate()
            it.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_lesson_shortcut -> {
                // The shortcut screen is added on top of fragment_container, not swapped in, so
                // this fragment stays underneath and returns when the back stack pops.
                val shortcutScreen = viewModel.screenOnShortcutMenuTap
                appActivity?.supportFragmentManager?.let { fm ->
                    val transaction = fm.beginTransaction()
                    transaction.setCustomAnimations(
                        R.anim.design_bottom_sheet_slide_in,
                        R.anim.design_bottom_sheet_slide_out
                    )
                        .add(
                            R.id.fragment_container,
                            shortcutScreen,
                            "baseFragment"
                        )
                        .addToBackStack(null)
                        .commit()
                }
                // Drops this fragment's menu items while the shortcut screen covers it;
                // updateActionBar later restores them from isLessonShortcutAvailable.
                setHasOptionsMenu(false)
                true
            }
            else ->
                super.onOptionsItemSelected(item)
        }
    }

    private fun bind() {
        // A language change re-translates every label and the title, then redraws all rows with
        // reloadData(null) so row text follows the new language.
        viewModel.language.observe {
            updateActionBar()
            completeButton.text = R.string.lesson_complete.translate(it)
            saveButton.text = R.string.save_answers.translate(it)
            shareButton.text = R.string.share_answers.translate(it)
            progressText.text = R.string.lesson_progress.translate(it)
            shareGuideText.text = R.string.share_guide.translate(it)
            showSharePageButton.text = R.string.show_share_page.translate(it)
            deleteSharePageButton.text = R.string.delete_share_page.translate(it)
            reloadData(null)
        }

        viewModel.heroImage.observe {}
        viewModel.questionTitle.observe {
            titleView.text = it
        }
        viewModel.questionDescription.observe {
            descriptionView.text = it
        }
        // The second value is the changed index: for example 3 gives notifyItemChanged(3),
        // rebinding only that row.
        viewModel.questionsWithAnswers.observe { _, i ->
            reloadData(i)
        }
        viewModel.progress.observe {
            progressBar.progress = it
            // The same number drives the bar and the label, e.g. 40 sets progress 40 and shows
            // "40%".
            progressValue.text = "$it%"
        }
        viewModel.isCompleteButtonAvailable.observe {
            completeButton.visibility = if (it) View.VISIBLE else View.GONE
        }
        viewModel.isSaveButtonAvailable.observe {
            saveButton.visibility = if (it) View.VISIBLE else View.GONE
        }
        viewModel.isLessonShortcutAvailable.observe {
            setHasOptionsMenu(it)
        }
        // Together with the isLoggedIn observer below, the share page shows only when both flags
        // are true; whichever one changes reads the other's current value. For example, shared but
        // logged out shows the share button.
        viewModel.isShared.observe {
            switchShareContainers(it && viewModel.isLoggedIn.value)
        }
        viewModel.isLoggedIn.observe {
            switchShareContainers(it && viewModel.isShared.value)
        }
        // Null entries are skipped; each remaining error opens its own dialog.
        viewModel.errors.observe { errors, _ ->
            errors.filterNotNull().forEach {
                showShareError(it, viewModel.language.value)
            }
        }
    }

    override fun updateActionBar() {
        super.updateActionBar()

        appActivity?.supportActionBar?.setTitle(R.string.title_challenge.translate(viewModel.language.value))
        // Re-syncs menu visibility whenever the action bar is refreshed, including after a
        // language change.
        setHasOptionsMenu(viewModel.isLessonShortcutAvailable.value)
    }

    private fun showShareError(error: String, lang: Lang) {
        // resources and context!! below need an attached fragment, so errors arriving while
        // detached are skipped and stay uncleared.
        if (!isAdded) {
            return
        }

        // The error text is used as a string resource name; getIdentifier returns 0 when no string
        // with that name exists in the package.
        val resId = resources.getIdentifier(error, "string", "jp.co.lanlenix.drill")
        AlertDialog.Builder(context!!)
            .setMessage(resId.translate(lang))
            .setPositiveButton("OK") { _, _ ->}
            .create()
            .show()
        // Called after every dialog, so with several errors it runs once per error.
        viewModel.clearShareErrors()
    }

    private fun reloadData(i: Int?) {
        recyclerView.adapter?.let {
            // null means the whole list changed; an index rebinds one row. With no adapter set,
            // nothing happens.
            if (i == null) {
                it.notifyDataSetChanged()
            }
            else {
                it.notifyItemChanged(i)
            }
        }
    }

    private fun onClickItem(position: Int) {
        val answer = viewModel.questionsWithAnswers[position]
        // The view model decides the destination screen from the tapped question and answer.
        this.navigateLikeModal(viewModel.getScreenOnQuestionTap(answer))
    }

    /**
     * The page shows when the attempt is shared and the user is logged in, the share button
     * otherwise. Exactly one of the two containers is visible at any time.
     */
    private fun switchShareContainers(showsSharePage: Boolean) {
        if (showsSharePage) {
            shareButtonContainer.visibility = View.GONE
            sharePageContainer.visibility = View.VISIBLE
        }
        else {
            shareButtonContainer.visibility = View.VISIBLE
            sharePageContainer.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, not only the first, so returning to this screen counts again.
        viewModel.trackScreen()
    }
}
