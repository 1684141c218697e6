/*
 * Hosts a ViewPager whose pages come from a PagerFragmentAdapter, with previous and next arrow
 * buttons. onCreateView inflates the layout, looks up the views and calls setup. setup wires the
 * arrows to arrowScroll and adds a page listener that keeps arrow visibility in step with the
 * selected page. The pager adapter itself is attached only later, in onViewCreated. reloadData
 * asks the attached adapter to refresh, but only once setup has run.
 */
package jp.co.lanlenix.drill.screen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.viewpager.widget.ViewPager

import jp.co.lanlenix.drill.R

class PagerFragment(private val adapter: PagerFragmentAdapter) : BaseFragment() {

    /**
     * Set at the end of setup, so reloadData does nothing before the lateinit pager is assigned,
     * which would otherwise throw.
     */
    private var setupCompleted = false
    private lateinit var pager: ViewPager
    private lateinit var prevButton: ImageButton
    private lateinit var nextButton: ImageButton

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_pager, container, false)
        pager = view.findViewById(R.id.pager)
        prevButton = view.findViewById(R.id.pager_prev_button)
        nextButton = view.findViewById(R.id.pager_next_button)
        setup()
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        pager.adapter = PagerFragmentPagerAdapter(childFragmentManager, adapter)
        pager.setCurrentItem(0)
    }

    fun reloadData() {
        if (setupCompleted)
            pager.adapter?.notifyDataSetChanged()
    }

    private fun setup() {
        prevButton.setOnClickListener { pager.arrowScroll(View.FOCUS_LEFT) }
        nextButton.setOnClickListener { pager.arrowScroll(View.FOCUS_RIGHT) }
        hideButton(pager.currentItem)

        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                hideButton(position)
            }
        })
        setupCompleted = true
    }

    /**
     * Hides the arrow that would scroll past an end, counting pages from the PagerFragmentAdapter
     * rather than the attached pager adapter; with count 3, position 0 hides prev, 1 shows both
     * and 2 hides next.
     */
    private fun hideButton(position: Int) {
        if (position == 0)
            prevButton.visibility = View.GONE
        else
            prevButton.visibility = View.VISIBLE

        if (position == adapter.count - 1)
            nextButton.visibility = View.GONE
        else
            nextButton.visibility = View.VISIBLE
    }
}
