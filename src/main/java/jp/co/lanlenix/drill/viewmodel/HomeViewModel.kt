/*
 * Backs the home screen's challenge list by exposing the store's language setting and its active
 * challenges, and by running the active-challenge fetch when the screen mounts. Each tap handler
 * builds a fresh view model around the same store and the injected use cases, then wraps it in the
 * matching fragment.
 */
package jp.co.lanlenix.drill.viewmodel

import androidx.fragment.app.Fragment

import java.util.Date

import jp.co.lanlenix.drill.R
import jp.co.lanlenix.drill.lib.Observable
import jp.co.lanlenix.drill.lib.ObservableList
import jp.co.lanlenix.drill.lib.translate
import jp.co.lanlenix.drill.model.Challenge
import jp.co.lanlenix.drill.model.Lang
import jp.co.lanlenix.drill.screen.ChallengeFragment
import jp.co.lanlenix.drill.screen.ChallengeListViewModel
import jp.co.lanlenix.drill.screen.CourseStoreFragment
import jp.co.lanlenix.drill.screen.ReviewCommentFragment
import jp.co.lanlenix.drill.screen.ReviewRequestFragment
import jp.co.lanlenix.drill.store.ApplicationStore
import jp.co.lanlenix.drill.usecase.DefaultTrackPotentialReviewRequestConversionUseCase
import jp.co.lanlenix.drill.usecase.FetchActiveChallengesUseCase
import jp.co.lanlenix.drill.usecase.FetchPastChallengesUseCase
import jp.co.lanlenix.drill.usecase.RestartChallengeUseCase

class HomeViewModel(
    private val store: ApplicationStore,
    private val fetchActiveChallengesUseCase: FetchActiveChallengesUseCase,
    private val restartChallengeUseCase: RestartChallengeUseCase,
    private val fetchPastChallengesUseCase: FetchPastChallengesUseCase
) : ChallengeListViewModel {
    private val now = Date()

    override val language: Observable<Lang> = store.setting.lang
    /**
     * Translated once from the language value at construction, so a later language change does not
     * re-translate the title here.
     */
    override val title: Observable<String> = Observable(R.string.title_home.translate(language.value))

    /**
     * The store's own list object rather than a copy, so the screen sees whatever the store holds
     * for active challenges.
     */
    override val challenges: ObservableList<Challenge> = store.drill.activeChallenges

    override fun mounted() {
        fetchActiveChallengesUseCase.run()
    }

    override fun getScreenOnChallengeTap(challenge: Challenge): Fragment {
        // Only the challenge id is passed, so the challenge view model works from the id and the
        // store rather than from this object.
        val model = DefaultChallengeViewModel(store, challenge.id, restartChallengeUseCase, fetchPastChallengesUseCase)
        return ChallengeFragment(model)
    }

    override fun getScreenOnRequestReviewTap(challenge: Challenge): Fragment {
        // A new conversion tracker is created on every tap, bound to the shared store.
        val trackConversionUseCase = DefaultTrackPotentialReviewRequestConversionUseCase(store)
        val model = DefaultReviewRequestViewModel(store, challenge, trackConversionUseCase)
        return ReviewRequestFragment(model)
    }

    override fun getScreenOnReviewCommentTap(challenge: Challenge): Fragment {
        val model = DefaultReviewCommentViewModel(store, challenge)
        return ReviewCommentFragment(model)
    }

    override fun getScreenOnStoreTap(): Fragment {
        // The course store reuses the same restart and past-challenge use cases as the challenge
        // screen.
        val model = DefaultCourseStoreViewModel(store, restartChallengeUseCase, fetchPastChallengesUseCase)
        return CourseStoreFragment(model)
    }
}
