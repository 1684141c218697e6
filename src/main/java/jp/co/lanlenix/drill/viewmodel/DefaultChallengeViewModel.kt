/*
 * Backs the challenge detail screen for one active challenge, looked up by id. The challenge is
 * held as an observable, and title, hero image and lesson cards are derived from it. Lesson cards
 * are also rebuilt whenever the store's lesson store items change. Tap handlers build the next
 * screen's view model, passing on the same store and use cases, and restartChallenge writes the
 * restarted challenge back into the observable.
 */
package jp.co.lanlenix.drill.viewmodel

import androidx.fragment.app.Fragment
import jp.co.lanlenix.drill.lib.Observable
import jp.co.lanlenix.drill.lib.ObservableList
import jp.co.lanlenix.drill.model.Challenge
import jp.co.lanlenix.drill.model.Lang
import jp.co.lanlenix.drill.model.LessonCard
import jp.co.lanlenix.drill.model.LessonStoreItem
import jp.co.lanlenix.drill.screen.ChallengeViewModel
import jp.co.lanlenix.drill.screen.CourseStoreFragment
import jp.co.lanlenix.drill.screen.LessonFragment
import jp.co.lanlenix.drill.screen.PastChallengeListFragment
import jp.co.lanlenix.drill.screen.ReviewRequestFragment
import jp.co.lanlenix.drill.service.DefaultFirebaseService
import jp.co.lanlenix.drill.service.FirebaseService
import jp.co.lanlenix.drill.store.ApplicationStore
import jp.co.lanlenix.drill.usecase.DefaultTrackPotentialReviewRequestConversionUseCase
import jp.co.lanlenix.drill.usecase.FetchPastChallengesUseCase
import jp.co.lanlenix.drill.usecase.RestartChallengeUseCase

class DefaultChallengeViewModel(
    private val store: ApplicationStore,
    private val challengeId: Long,
    private val restartChallengeUseCase: RestartChallengeUseCase,
    private val fetchPastChallengesUseCase: FetchPastChallengesUseCase,
    private val firebaseService: FirebaseService = DefaultFirebaseService()
) : ChallengeViewModel {

    /**
     * Picks the active challenge whose id equals challengeId. The !! makes construction throw if
     * none matches, so callers must pass the id of a challenge that is currently active.
     */
    private val challenge = store.drill.activeChallenges.mapOne { it.id == challengeId }!!

    override fun trackScreen() {
        // For example, a lang code of en and a course id of 12 give "コース詳細:en-12".
        val screenName = "コース詳細:${challenge.value.course.lang.code}-${challenge.value.courseId}"
        firebaseService.trackScreen(screenName, "ChallengeFragment")
    }

    override val language: Observable<Lang> = store.setting.lang
    override val title: Observable<String> = challenge.map { it.course.title }
    override val heroImage: Observable<String> = challenge.map { it.course.heroImage }

    /**
     * This mapping is driven by the challenge observable. The lesson store item list is only read
     * at the moment it runs.
     */
    override val lessonCards: ObservableList<LessonCard> = challenge.mapList { challenge ->
        mapLessonCardsFrom(challenge, store.store.lessonStoreItems.list)
    }

    init {
        // Rebuilds the cards against the current challenge whenever lesson store items change,
        // because the mapping above does not react to that list.
        store.store.lessonStoreItems.observe { lessonStoreItems, _ ->
            lessonCards.list = mapLessonCardsFrom(challenge.value, lessonStoreItems)
        }
    }

    override fun getScreenOnLessonTap(lessonCard: LessonCard): Fragment {
        // Hands over the challenge observable itself, not its value, so the lesson view model
        // shares the same live challenge that restartChallenge updates.
        val viewModel = DefaultLessonViewModel(
            store = store,
            lessonCard = lessonCard,
            challenge = challenge
        )

        return LessonFragment(viewModel)
    }

    override fun getScreenOnRequestReviewTap(): Fragment {
        val trackPotentialReviewRequestConversionUseCase =
            DefaultTrackPotentialReviewRequestConversionUseCase(store)

        // Unlike the lesson screen, this view model receives a snapshot of the current challenge
        // value.
        val viewModel = DefaultReviewRequestViewModel(
            store = store,
            challenge = challenge.value,
            trackPotentialReviewRequestConversionUseCase = trackPotentialReviewRequestConversionUseCase
        )

        return ReviewRequestFragment(viewModel)
    }

    override fun getScreenOnStoreTap(): Fragment {
        val viewModel = DefaultCourseStoreViewModel(
            store = store,
            restartChallengeUseCase = restartChallengeUseCase,
            fetchPastChallengesUseCase = fetchPastChallengesUseCase
        )

        return CourseStoreFragment(viewModel)
    }

    override fun restartChallenge() {
        // The use case gets the current challenge. Its callback result replaces the observable's
        // value, and title, hero image and lesson cards are derived from that value.
        restartChallengeUseCase.run(challenge.value) {
            challenge.value = it
        }
    }

    override fun getScreenOnChallengeHistoryTap(): Fragment {
        val viewModel = DefaultPastChallengeListViewModel(
            store = store,
            course = challenge.value.course,
            fetchPastChallengesUseCase = fetchPastChallengesUseCase
        )

        return PastChallengeListFragment(viewModel)
    }

    /**
     * Builds one card per course lesson, in lesson order. Attempt and store item are each the
     * first match, or null when nothing matches. A store item must match course language, course
     * id and lesson id together. For example, a lesson with no attempt yet gets a card whose
     * attempt is null.
     */
    private fun mapLessonCardsFrom(challenge: Challenge, lessonStoreItems: List<LessonStoreItem>): MutableList<LessonCard> {
        return challenge.course.lessons.map { lesson ->
            LessonCard(
                lesson = lesson,
                attempt = challenge.lessonAttempts.find {
                    it.lessonId == lesson.id
                },
                lessonStoreItem = lessonStoreItems.find {
                    it.courseLang == challenge.course.lang &&
                    it.courseId == challenge.courseId &&
                    it.lessonId == lesson.id
                }
            )
        }.toMutableList()
    }
}
