/*
 * Shows the course store as tabs backed by a view pager. The layout is inflated and the views
 * cached in onCreateView. The pager adapter is built only in onViewCreated, from the view model
 * and the app-wide settings, and the tabs are then linked to the pager. A language observer asks
 * the adapter to refresh its pages.
 */
package jp.co.lanlenix.drill.screen

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import jp.co.lanlenix.drill.R
import jp.co.lanlenix.drill.store.ApplicationStore

class CourseStoreFragment(private val viewModel: CourseStoreViewModel) : BaseFragment() {

    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: ViewPager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflate xml
        val root = inflater.inflate(R.layout.fragment_course_store, container, false)
        tabLayout = root.findViewById(R.id.course_store_tabs)
        viewPager = root.findViewById(R.id.course_store_pager)

        setup()
        bind()

        return root
    }

    /**
     * setUps views
     */
    private fun setup() {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val setting = ApplicationStore.default.setting
        // childFragmentManager is used so the page fragments are nested inside this fragment's
        // lifecycle.
        val adapter = CourseStoreTabAdapter(childFragmentManager, viewModel, setting)
        viewPager.adapter = adapter
        // setupWithViewPager must follow the adapter assignment, because it builds the tabs from
        // that adapter.
        tabLayout.setupWithViewPager(viewPager)
    }

    /**
     * binds views
     */
    private fun bind() {
        // update pager using language
        viewModel.language.observe {
            Log.v("courseStore", "bind")
            // Until onViewCreated sets an adapter, the safe call makes this notification do
            // nothing.
            viewPager.adapter?.notifyDataSetChanged()
        }
    }
}
