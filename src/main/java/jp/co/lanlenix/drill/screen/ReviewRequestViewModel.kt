/*
 * Contract for the review request screen: observed language, price text and hero image URL, plus
 * the lifecycle and conversion callbacks it invokes.
 */
package jp.co.lanlenix.drill.screen

import androidx.fragment.app.Fragment

import jp.co.lanlenix.drill.lib.Observable
import jp.co.lanlenix.drill.model.Lang

interface ReviewRequestViewModel {
    val language: Observable<Lang>
    val localizedPriceText: Observable<String>
    val heroImage: Observable<String>
    val screenOnPaymentTap: Fragment

    fun conversion()
    fun mounted()
    fun trackScreen()
}
