/*
 * Supplies a page count and the fragment for each page position.
 */
package jp.co.lanlenix.drill.screen

import androidx.fragment.app.Fragment

interface PagerFragmentAdapter {
    val count: Int
    fun getItem(position: Int): Fragment
}
