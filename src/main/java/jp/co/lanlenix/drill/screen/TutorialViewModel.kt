/*
 * Supplies tutorial page fragments by position and handles the closing of the tutorial.
 */
package jp.co.lanlenix.drill.screen

import androidx.fragment.app.Fragment

interface TutorialViewModel {
    fun detailScreen(position: Int): Fragment
    fun finish()
}
