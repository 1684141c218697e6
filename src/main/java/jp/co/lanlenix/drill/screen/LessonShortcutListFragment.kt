/*
 * Hosts the lesson shortcut list. onCreateView inflates the layout, attaches the adapter and a
 * divider, then subscribes to the view model: a language change redraws every row, a
 * lessonAttempts change redraws the reported index, and a title change restyles the action bar.
 * Tapping a row asks the view model for the next screen and navigates to it. The close menu item
 * pops the back stack, and each resume reports a screen view.
 */
package jp.co.lanlenix.drill.screen

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import jp.co.lanlenix.drill.R

class LessonShortcutListFragment(private val viewModel: LessonShortcutListViewModel) : BaseFragment() {

    private lateinit var recyclerView: RecyclerView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)


        val view: View = inflater.inflate(R.layout.fragment_lesson_shortcut_list, container, false)
        recyclerView = view.findViewById(R.id.lesson_shortcut_recycler_view)

        // reloadData does nothing while no adapter is set, so setup() runs first; otherwise
        // refreshes triggered from bind() would be lost.
        setup()
        bind()

        return view
    }

    private fun setup() {
        val listener = object: LessonShortcutListAdapter.Listener {
            override fun onClickItem(position: Int) {
                this@LessonShortcutListFragment.onClickItem(position)
            }
        }
        recyclerView.adapter = LessonShortcutListAdapter(viewModel, listener)

        val context = recyclerView.context
        val dividerItemDecoration = DividerItemDecoration(context, RecyclerView.VERTICAL)
        recyclerView.addItemDecoration(dividerItemDecoration)
    }

    private fun bind() {
        viewModel.language.observe { _ ->
            reloadData(null)
        }
        viewModel.title.observe { _ ->
            updateActionBar()
        }
        // The index reported by the list observer is passed on as is, and a null index means a
        // full refresh.
        viewModel.lessonAttempts.observe { _, index ->
            reloadData(index)
        }

    }

    override fun updateActionBar() {
        setHasOptionsMenu(true)

        // The span covers the whole string, so a 10-character title is colored from 0 to 10.
        val title = SpannableString(viewModel.title.value)
        title.setSpan(
            ForegroundColorSpan(Color.parseColor("#333333")),
            0,
            title.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        appActivity?.supportActionBar?.apply {

            this.title = title
            setBackgroundDrawable(ColorDrawable(Color.WHITE))

            // The up arrow is hidden, so leaving goes through the close item handled in
            // onOptionsItemSelected.
            setDisplayHomeAsUpEnabled(false)

        }

    }

    /**
     * A null index redraws all rows, for example after a language change. An index such as 3
     * redraws only row 3.
     */
    private fun reloadData(index: Int?) {
        recyclerView.adapter?.let {
            if(index == null) {
                it.notifyDataSetChanged()
            } else {
                it.notifyItemChanged(index)
            }
        }
    }

    private fun onClickItem(position: Int) {
        // This withdraws this fragment's close item from the options menu before the next screen
        // is shown.
        setHasOptionsMenu(false)

        val lessonAttempt = viewModel.lessonAttempts[position]
        val nextScreen = viewModel.getScreenOnLessonTap(lessonAttempt)
        navigate(nextScreen)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.lesson_shortcut_list_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        // The close item pops this screen off the back stack, and any other item falls through to
        // the default handling.
        if (id == R.id.action_lesson_shortcut_close) {
            fragmentManager?.popBackStack()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // The screen is tracked on every resume, including a return from a screen opened by a row
        // tap.
        viewModel.trackScreen()
    }
}
