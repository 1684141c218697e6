/*
 * Drives the review request screen. It exposes the settings language, a hero image resource name
 * and price text, reports a screen view, records an impression on mount and forwards conversion to
 * its use case. Tapping payment opens a lesson screen built around the challenge given to the
 * constructor.
 */
package jp.co.lanlenix.drill.viewmodel

import androidx.fragment.app.Fragment

import jp.co.lanlenix.drill.lib.Observable
import jp.co.lanlenix.drill.model.Challenge
import jp.co.lanlenix.drill.model.Lesson
import jp.co.lanlenix.drill.model.LessonCard
import jp.co.lanlenix.drill.screen.LessonFragment
import jp.co.lanlenix.drill.screen.ReviewRequestViewModel
import jp.co.lanlenix.drill.service.DefaultConversionService
import jp.co.lanlenix.drill.service.DefaultFirebaseService
import jp.co.lanlenix.drill.service.FirebaseService
import jp.co.lanlenix.drill.store.ApplicationStore
import jp.co.lanlenix.drill.usecase.TrackPotentialReviewRequestConversionUseCase

class DefaultReviewRequestViewModel(
  private val store: ApplicationStore, challenge: Challenge,
  private val trackPotentialReviewRequestConversionUseCase: TrackPotentialReviewRequestConversionUseCase,
  private val firebaseService: FirebaseService = DefaultFirebaseService()
) : ReviewRequestViewModel {

  /**
   * The challenge is kept in an Observable because it is handed to DefaultLessonViewModel in that
   * wrapped form.
   */
  private val challenge = Observable(challenge)

  private val course = Observable(challenge.course)

  override val language = this.store.setting.lang

  /**
   * This is a resource name in package:drawable/name form rather than an R id.
   */
  override val heroImage = Observable("jp.co.lanlenix.drill:drawable/review_request_image")

  override val localizedPriceText = Observable("¥4,980")

  override fun trackScreen() {
    this.firebaseService.trackScreen("添削機能について", "ReviewRequestFragment")
  }

  override fun mounted() {
    // A new conversion service is created on every mount, so each mount records one
    // review_request_impression with a count of 1.
    val service = DefaultConversionService()
    service.track("review_request_impression", 1)
  }

  override fun conversion() {
    this.trackPotentialReviewRequestConversionUseCase.run()
  }

  override val screenOnPaymentTap: Fragment get() {
    // The card wraps a default-constructed Lesson, and both of its other fields are null.
    val lessonCard = LessonCard(Lesson(), null, null)
    val viewModelNext = DefaultLessonViewModel(this.store, lessonCard, this.challenge)

    return LessonFragment(viewModelNext)
  }

}
