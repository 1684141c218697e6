/*
 * Hosts a PagerFragment inside its own layout and serves as that pager's PagerFragmentAdapter,
 * giving a fixed page count and asking the view model for each page's fragment. The pager is built
 * with this fragment at construction and is added to the container by setup once the view is
 * inflated.
 */
package jp.co.lanlenix.drill.screen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.rd.PageIndicatorView

import jp.co.lanlenix.drill.R

class TutorialPagerFragment(private val viewModel: TutorialViewModel) : BaseFragment(), PagerFragmentAdapter {
    private val pager = PagerFragment(this)

    private lateinit var pageIndicator: PageIndicatorView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.fragment_tutorial_pager, container, false)
        pageIndicator = view.findViewById(R.id.page_indicator_view)

        setup()
        bind()

        return view
    }

    private fun setup() {
        childFragmentManager.beginTransaction().replace(R.id.container, pager).commit()
    }

    /**
     * Fixed at four pages, whatever the view model holds.
     */
    override val count: Int
        get() = 4

    override fun getItem(position: Int): Fragment {
        return viewModel.detailScreen(position)
    }

    private fun bind() {}
}
