/*
 * Bridges a PagerFragmentAdapter to FragmentStatePagerAdapter, forwarding the page count and
 * per-position fragment lookups unchanged, so the pager can save and drop off-screen pages.
 */
package jp.co.lanlenix.drill.screen

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class PagerFragmentPagerAdapter(fragmentManager: FragmentManager,
        private val adapter: PagerFragmentAdapter) : FragmentStatePagerAdapter(fragmentManager) {

    override fun getItem(position: Int): Fragment {
        return adapter.getItem(position)
    }

    override fun getCount(): Int {
        return adapter.count
    }
}
