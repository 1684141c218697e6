/*
 * Supplies the answer editor's three pager tabs, each a newly created fragment sharing the same
 * view model.
 */
package jp.co.lanlenix.drill.screen

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class TabAdapter(fm: FragmentManager, private val viewModel: AnswerEditorViewModel): FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        // Positions 1 and 2 pick the two previews; 0 or any other value gives the answer editor,
        // matching the mapping in getPageTitle.
        return when (position) {
            1 -> AnswerExamplePreviewFragment(viewModel)
            2 -> LessonPreviewFragment(viewModel)
            else -> AnswerEditFragment(viewModel)
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return when (position) {
            1 -> "お手本"
            2 -> "レッスン"
            else -> "回答"
        }
    }

    override fun getCount(): Int {
        return 3
    }

}
