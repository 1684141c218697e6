/*
 * Shows the view model's store items in a RecyclerView and keeps it in step with the observable
 * list. onCreateView inflates the layout, then setup attaches the adapter before bind subscribes,
 * so reloadData finds an adapter when the first change arrives. A tap resolves the item by its
 * position and navigates to whatever screen the view model picks for that item and the settings.
 */
package jp.co.lanlenix.drill.screen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import jp.co.lanlenix.drill.R
import jp.co.lanlenix.drill.store.SettingStore

class StoreItemsFragment(private val viewModel: CourseStoreViewModel, private val setting: SettingStore): BaseFragment() {
    private lateinit var recyclerView: RecyclerView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.view_course_store_list, container, false)
        recyclerView = view.findViewById(R.id.course_store_recycler_view)

        setup()
        bind()

        return view
    }

    private fun setup() {
        recyclerView.adapter = StoreItemListAdapter(viewModel.storeItems, viewModel.challenges, object : StoreItemListAdapter.Listener {
            override fun onClickItem(position: Int) {
                this@StoreItemsFragment.onClickItem(position)
            }
        })
    }

    private fun bind() {
        viewModel.storeItems.observe { _, index -> reloadData(index) }
    }

    private fun reloadData(index: Int?) {
        val adapter = recyclerView.adapter
        if (adapter != null) {
            // A null index means the whole list changed; otherwise only that row is redrawn, so
            // index 3 rebinds just the fourth card.
            if (index == null) {
                adapter.notifyDataSetChanged()
            } else {
                adapter.notifyItemChanged(index)
            }
        }
    }

    private fun onClickItem(index: Int) {
        val item = viewModel.storeItems[index]
        val screen = viewModel.getScreenOnStoreItemTap(item, setting)
        navigate(screen)
    }
}
