/*
 * Defines what the past challenge list reads and calls: title, language and the challenge list,
 * lifecycle and tracking hooks, and the fragment to open for a tapped lesson attempt within a
 * challenge.
 */
package jp.co.lanlenix.drill.screen

import androidx.fragment.app.Fragment

import jp.co.lanlenix.drill.lib.Observable
import jp.co.lanlenix.drill.lib.ObservableList
import jp.co.lanlenix.drill.model.Challenge
import jp.co.lanlenix.drill.model.Lang
import jp.co.lanlenix.drill.model.LessonAttempt

interface PastChallengeListViewModel {
    val title: Observable<String>
    val language: Observable<Lang>
    fun mounted()
    fun trackScreen()

    val challenges: ObservableList<Challenge>

    fun getScreenOnChallengeTap(lessonAttempt: LessonAttempt, challengeId: Long): Fragment
}
