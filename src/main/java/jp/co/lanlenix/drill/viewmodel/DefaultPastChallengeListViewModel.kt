/*
 * Supplies the past-challenge list screen with a translated title and with the store's past
 * challenges narrowed to one course and the current language. mounted starts the fetch use case,
 * and challenges shows whatever the store's past-challenge list holds. Tapping a challenge builds
 * a question-list fragment for that attempt over the same store.
 */
package jp.co.lanlenix.drill.viewmodel

import androidx.fragment.app.Fragment

import jp.co.lanlenix.drill.R
import jp.co.lanlenix.drill.lib.translate
import jp.co.lanlenix.drill.model.Course
import jp.co.lanlenix.drill.model.LessonAttempt
import jp.co.lanlenix.drill.screen.LessonQuestionListFragment
import jp.co.lanlenix.drill.screen.PastChallengeListViewModel
import jp.co.lanlenix.drill.service.DefaultFirebaseService
import jp.co.lanlenix.drill.service.FirebaseService
import jp.co.lanlenix.drill.store.ApplicationStore
import jp.co.lanlenix.drill.usecase.FetchPastChallengesUseCase

class DefaultPastChallengeListViewModel(
  private val store: ApplicationStore, private val course: Course,
  private val fetchPastChallengesUseCase: FetchPastChallengesUseCase,
  private val firebaseService: FirebaseService = DefaultFirebaseService()
) : PastChallengeListViewModel {

  override val language = this.store.setting.lang

  override val title = this.language.map {
    translate(R.string.past_challenges, it)
  }

  /**
   * Only entries whose course id matches this course and whose raw language string equals the
   * current language's name are kept. The language value is read each time the list is mapped.
   */
  override val challenges = this.store.drill.pastChallenges.map { l ->
    l.filter { c ->
      c.courseId == this.course.id && c.rawCourseLang == this.language.value.name
    }.toMutableList()
  }

  override fun trackScreen() {
    // The screen name is a fixed prefix, then the course language code, a dash and the course id.
    // For example, code en and id 3 give a name ending in en-3.
    this.firebaseService.trackScreen("過去のチャレンジ:" + this.course.lang.code + "-" + this.course.id, "PastChallengeListFragment")
  }

  override fun mounted() {
    this.fetchPastChallengesUseCase.run()
  }

  override fun getScreenOnChallengeTap(lessonAttempt: LessonAttempt, challengeId: Long): Fragment {
    val viewModelPastChallenge = DefaultLessonQuestionListViewModel(this.store, lessonAttempt, challengeId, false)

    return LessonQuestionListFragment(viewModelPastChallenge)
  }

}
