/*
 * Wraps a given fragment as one pager page: each time the view is created, it inflates the page
 * layout and puts the content fragment into the container through the child fragment manager,
 * replacing whatever was there.
 */
package jp.co.lanlenix.drill.screen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import jp.co.lanlenix.drill.R

class PagerPageFragment(private val pageContent: Fragment) : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_pager_page, container, false)

        childFragmentManager.beginTransaction().apply {
            replace(R.id.container, pageContent)
            commit()
        }
        return view
    }
}
