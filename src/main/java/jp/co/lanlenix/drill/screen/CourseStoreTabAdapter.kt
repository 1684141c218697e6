/*
 * Supplies a two-page pager for the course store. Position 1 shows the purchased items and every
 * other position shows the store items, and both pages are built with the same view model and
 * settings. Titles are translated on each request using the view model's language.
 */
package jp.co.lanlenix.drill.screen

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import jp.co.lanlenix.drill.R
import jp.co.lanlenix.drill.lib.Observable
import jp.co.lanlenix.drill.lib.translate
import jp.co.lanlenix.drill.model.Lang
import jp.co.lanlenix.drill.store.SettingStore

class CourseStoreTabAdapter(fragmentManager: FragmentManager,
                            private val viewModel: CourseStoreViewModel,
                            private val setting: SettingStore): FragmentPagerAdapter(fragmentManager) {
    /**
     * Only the Observable is held here, and its value is read every time a title is requested.
     */
    private val lang: Observable<Lang> = viewModel.language

    override fun getCount(): Int {
        return 2
    }

    /**
     * With a count of 2, only positions 0 and 1 occur, and any position other than 1 falls to the
     * store items page.
     */
    override fun getItem(position: Int): Fragment {
        when (position) {
            1 -> return PurchasedItemsFragment(viewModel, setting)
            else -> return StoreItemsFragment(viewModel, setting)
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        when (position) {
            1 -> return R.string.purchased.translate(lang.value)
            else -> return R.string.not_purchased.translate(lang.value)
        }
    }
}
