/*
 * Contract between the challenge list screen and its data. Observable language, title and
 * challenge list drive the view, mounted() is the start hook, and each tap method returns the
 * Fragment to show for that action.
 */
package jp.co.lanlenix.drill.screen

import androidx.fragment.app.Fragment

import jp.co.lanlenix.drill.lib.Observable
import jp.co.lanlenix.drill.lib.ObservableList
import jp.co.lanlenix.drill.model.Challenge
import jp.co.lanlenix.drill.model.Lang

interface ChallengeListViewModel {
    val language: Observable<Lang>
    val title: Observable<String>
    val challenges: ObservableList<Challenge>

    fun mounted()
    fun getScreenOnReviewCommentTap(challenge: Challenge): Fragment
    fun getScreenOnRequestReviewTap(challenge: Challenge): Fragment
    fun getScreenOnChallengeTap(challenge: Challenge): Fragment
    fun getScreenOnStoreTap(): Fragment
}
