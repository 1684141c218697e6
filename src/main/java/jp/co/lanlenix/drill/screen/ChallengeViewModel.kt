/*
 * Contract for a single challenge screen. Observables for language, title, hero image and lesson
 * cards feed the view, and each getScreenOn method builds the Fragment to show for a tap, so the
 * caller handles navigation.
 */
package jp.co.lanlenix.drill.screen

import androidx.fragment.app.Fragment

import jp.co.lanlenix.drill.lib.Observable
import jp.co.lanlenix.drill.lib.ObservableList
import jp.co.lanlenix.drill.model.Lang
import jp.co.lanlenix.drill.model.LessonCard

interface ChallengeViewModel {
    val language: Observable<Lang>
    val title: Observable<String>
    val heroImage: Observable<String>
    val lessonCards: ObservableList<LessonCard>

    fun trackScreen()
    fun restartChallenge()
    fun getScreenOnStoreTap(): Fragment
    fun getScreenOnLessonTap(lessonCard: LessonCard): Fragment
    fun getScreenOnRequestReviewTap(): Fragment
    fun getScreenOnChallengeHistoryTap(): Fragment
}
