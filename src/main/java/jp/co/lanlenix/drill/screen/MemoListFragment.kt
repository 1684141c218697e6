/*
 * Shows the memo list screen for the given view model, which is told it is mounted in onCreate.
 * onCreateView looks up the views, then calls setup to attach listeners and the adapter, and bind
 * to subscribe to the title and memo observables. A submitted query, or a query that has been
 * cleared, calls searchMemos. The cancel button is visible only while the search bar has focus.
 * Tapping a row or the new button navigates to a fragment supplied by the view model.
 */
package jp.co.lanlenix.drill.screen

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.SearchView
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import jp.co.lanlenix.drill.R
import jp.co.lanlenix.drill.lib.translate

class MemoListFragment(private val viewModel: MemoListViewModel): BaseFragment() {
    private lateinit var searchBar: SearchView
    private lateinit var memoList: RecyclerView
    private lateinit var countText: TextView
    private lateinit var newButton: Button
    private lateinit var searchCancelButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.mounted()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_memo_list, container, false)
        searchBar = view.findViewById(R.id.search_bar)
        memoList = view.findViewById(R.id.memo_list)
        countText = view.findViewById(R.id.count_text)
        newButton = view.findViewById(R.id.new_button)
        searchCancelButton = view.findViewById(R.id.search_cancel_button)
        // setup must run first because it installs the adapter that the memo observer in bind
        // notifies; without it, the adapter?. calls would do nothing.
        setup()
        bind()
        return view
    }

    private fun setup() {
        searchBar.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                // Only a cleared query re-runs the search; other text waits for submit
                if (newText.isBlank()) {
                    viewModel.searchMemos(newText)
                }
                return false
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                viewModel.searchMemos(query)
                searchBar.clearFocus()
                return false
            }
        })
        searchBar.setOnQueryTextFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                if (hasFocus) {
                    searchCancelButton.visibility = View.VISIBLE
                } else {
                    searchCancelButton.visibility = View.GONE
                }
            }
        })
        memoList.adapter = MemoListAdapter(this, viewModel, object : MemoListAdapter.Listener {
            override fun onClickItem(position: Int) {
                this@MemoListFragment.onClickItem(position)
            }
        })
        // Both !! operators require that the fragment has a context and that the drawable exists;
        // otherwise this throws.
        val divider = context!!.getDrawable(R.drawable.memo_list_item_divider)!!
        setupListDivider(memoList, divider)
        newButton.setOnClickListener {
            navigate(viewModel.getScreenOnCreateMemoTap())
        }
        searchCancelButton.setOnClickListener {
            // Clearing the text reaches onQueryTextChange with a blank string, which re-runs the
            // search. Clearing focus then makes the focus listener hide this button.
            searchBar.setQuery("", true)
            searchBar.clearFocus()
        }
    }

    private fun bind() {
        viewModel.title.observe { _ ->
            updateActionBar()
        }
        // A non-null changedIndex redraws only that row; null redraws the whole list. Either way,
        // the count label is rebuilt from dataList.size in the current language.
        viewModel.memos.observe {dataList, changedIndex ->
            val adapter = memoList.adapter
            if (changedIndex != null) {
                adapter?.notifyItemChanged(changedIndex)
            } else {
                adapter?.notifyDataSetChanged()
            }
            countText.text = translate(
                R.string.memo_count,
                viewModel.language.value,
                dataList.size.toString()
            )
        }
    }

    /**
     * Called whenever the title observable emits, as well as by the base class.
     */
    override fun updateActionBar() {
        super.updateActionBar()
        val appActivity = this.appActivity
        // With no attached activity, the title is left as it was.
        if (appActivity != null) {
            appActivity.supportActionBar?.title = viewModel.title.value
        }
    }

    override fun onResume() {
        super.onResume()
        viewModel.trackScreen()
    }

    private fun onClickItem(position: Int) {
        // The memo is looked up by the row's position when the tap happens.
        val data = viewModel.memos[position]
        val screen = viewModel.getScreenOnMemoTap(data)
        navigate(screen)
        // Dropping focus also hides the search cancel button through the focus listener.
        searchBar.clearFocus()
    }

    /**
     * Draws the given drawable as a vertical divider between list rows.
     */
    private fun setupListDivider(recyclerView: RecyclerView, divider: Drawable) {
        val dividerItemDecoration = DividerItemDecoration(
            recyclerView.context,
            DividerItemDecoration.VERTICAL
        )
        dividerItemDecoration.setDrawable(divider)
        recyclerView.addItemDecoration(dividerItemDecoration)
    }
}
