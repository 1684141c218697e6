/*
 * Shows the purchased-items screen. onCreateView inflates the store list layout, then setup builds
 * the adapter over the view model's lists, and bind subscribes to challenge changes. setup must
 * run before bind, because reloadData quietly returns while no adapter is set. A tap looks up the
 * challenge at that position and navigates to the screen the view model chooses for it, passing
 * along the settings store.
 */
package jp.co.lanlenix.drill.screen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jp.co.lanlenix.drill.R
import jp.co.lanlenix.drill.store.SettingStore

/**
 * 購入済みアイテム一覧
 */
class PurchasedItemsFragment(
    private val viewModel: CourseStoreViewModel,
    private val setting: SettingStore
) : BaseFragment() {
    private lateinit var recyclerView: RecyclerView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.view_course_store_list, container, false)
        recyclerView = view.findViewById(R.id.course_store_recycler_view)

        setup()
        bind()
        return view
    }

    private fun setup() {
        // Reuses the store title, so this screen and the store list share one action bar title.
        appActivity?.supportActionBar?.setTitle(R.string.title_store)

        recyclerView.adapter = PurchasedItemListAdapter(
            storeItems = viewModel.storeItems,
            challenges = viewModel.challenges,
            language = viewModel.language,
            listener = object : PurchasedItemListAdapter.Listener {
                override fun onClickItem(position: Int) {
                    this@PurchasedItemsFragment.onClickItem(position)
                }
            }
        )
    }

    private fun bind() {
        viewModel.challenges.observe { _, position ->
            reloadData(position)
        }
    }

    /**
     * A null position means the whole list changed, so every row is redrawn; otherwise only that
     * row is rebound.
     */
    private fun reloadData(position: Int?) {
        val adapter = recyclerView.adapter ?: return
        if (position == null) {
            adapter.notifyDataSetChanged()
        } else {
            adapter.notifyItemChanged(position)
        }
    }

    private fun onClickItem(position: Int) {
        // Reads the current challenges list, so the position must still match the row that was
        // tapped.
        val challenge = viewModel.challenges[position]
        navigate(viewModel.getScreenOnChallengeTap(challenge, setting))
    }

}
