/*
 * Presents one lesson of a challenge by exposing the lesson's title, subtitle, image and HTML
 * through an Observable, while lock state and the complete button follow the shared challenge
 * observable. A lesson counts as unlocked only when the challenge holds an attempt for it.
 * Starting the lesson needs that attempt and builds the question-list screen from it. Purchasing
 * needs a store item and otherwise shows an alert.
 */
package jp.co.lanlenix.drill.viewmodel

import androidx.fragment.app.Fragment
import jp.co.lanlenix.drill.R
import jp.co.lanlenix.drill.lib.Observable
import jp.co.lanlenix.drill.lib.translate
import jp.co.lanlenix.drill.model.Challenge
import jp.co.lanlenix.drill.model.Lang
import jp.co.lanlenix.drill.model.LessonCard
import jp.co.lanlenix.drill.model.LessonStoreItem
import jp.co.lanlenix.drill.screen.LessonQuestionListFragment
import jp.co.lanlenix.drill.screen.LessonViewModel
import jp.co.lanlenix.drill.service.DefaultAlertService
import jp.co.lanlenix.drill.service.DefaultFirebaseService
import jp.co.lanlenix.drill.service.FirebaseService
import jp.co.lanlenix.drill.store.ApplicationStore
import jp.co.lanlenix.drill.usecase.DefaultPurchaseLessonUseCase

class DefaultLessonViewModel(private val store: ApplicationStore,
                             lessonCard: LessonCard,
                             private val challenge: Observable<Challenge>,
		                     private val firebaseService: FirebaseService = DefaultFirebaseService()
) : LessonViewModel {

	private val lesson = Observable(lessonCard.lesson)

	/**
	 * Takes the first attempt whose lessonId equals this lesson's id, or null if none exists, and
	 * recomputes whenever the challenge emits.
	 */
	private val attempt = challenge.map { it.lessonAttempts.firstOrNull { att ->
		att.lessonId == lessonCard.lesson.id
	} }

	private val lessonStoreItem = Observable<LessonStoreItem?>(lessonCard.lessonStoreItem)

	override val language: Observable<Lang> = store.setting.lang

	override val title: Observable<String> = lesson.map { it.title }

	override val courseTitle: Observable<String> = lesson.map { it.subtitle }

	override val heroImage: Observable<String> = lesson.map { it.heroImage }

	override val contentHTML: Observable<String> = lesson.map { it.descriptionHTML }

	/**
	 * Locked means no matching attempt, which is the same condition that makes getScreenOnStartTap
	 * throw.
	 */
	override val isLocked: Observable<Boolean> = attempt.map { it == null }

	override val localizedPrice: Observable<String> =
		lessonStoreItem.map {
			if (it?.localizedPrice != null) {
				it.localizedPrice
			} else {
				// If there is no store item, or it has no price, the label falls back to the
				// in-preparation text in the language current when the map runs.
				translate(R.string.in_preparation, language.value)
			}
		}

	override val showsCompleteButton: Observable<Boolean> = challenge.map { it.completedAt == null }

	override fun trackScreen() {
		firebaseService.trackScreen("レッスン詳細:"
				+ challenge.value.course.lang.code + "-" + challenge.value.course.id + "-" + lesson.value.id,
			"LessonFragment")
	}

	override fun getScreenOnStartTap(): Fragment {
		// Callers should offer start only while isLocked is false, or this throws.
		val att = attempt.value ?: throw IllegalStateException("attempt is null")
		val vm = DefaultLessonQuestionListViewModel(store, att, challenge.value.id, true)
		return LessonQuestionListFragment(vm)
	}

	override fun purchaseLesson() {
		val purchaseLessonUseCase = DefaultPurchaseLessonUseCase(store)
		val alertService = DefaultAlertService()
		if (lessonStoreItem.value != null) {
			purchaseLessonUseCase.run(challenge.value, lessonStoreItem.value!!)
		} else {
			alertService.showAlert(
				translate(R.string.lesson_purchase_failed_alert_title, language.value),
				translate(R.string.lesson_is_preparing, language.value)
			)
		}
	}

}
