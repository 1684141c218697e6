/*
 * Declares the observable state and the purchase action that the course preview screen binds to
 * and calls.
 */
package jp.co.lanlenix.drill.screen

import jp.co.lanlenix.drill.lib.Observable
import jp.co.lanlenix.drill.lib.ObservableList
import jp.co.lanlenix.drill.model.Lang
import jp.co.lanlenix.drill.model.Lesson

interface CoursePreviewViewModel {
    val lessons: ObservableList<Lesson>
    val language: Observable<Lang>
    val heroImage: Observable<String>
    val title: Observable<String>
    val description: Observable<String>

    fun onPurchaseTap()
}
