/*
 * Backs the lesson shortcut list for one challenge. The title comes from the course, and the
 * lessons come from the challenge's lesson attempts. Both are mapped from a private observable
 * that wraps the challenge passed in. Tapping a lesson builds a question-list screen for that
 * attempt on the same store.
 */
package jp.co.lanlenix.drill.viewmodel

import androidx.fragment.app.Fragment
import jp.co.lanlenix.drill.lib.Observable
import jp.co.lanlenix.drill.lib.ObservableList
import jp.co.lanlenix.drill.model.Challenge
import jp.co.lanlenix.drill.model.Lang
import jp.co.lanlenix.drill.model.LessonAttempt
import jp.co.lanlenix.drill.screen.LessonQuestionListFragment
import jp.co.lanlenix.drill.screen.LessonShortcutListViewModel
import jp.co.lanlenix.drill.service.DefaultFirebaseService
import jp.co.lanlenix.drill.service.FirebaseService
import jp.co.lanlenix.drill.store.ApplicationStore

class DefaultLessonShortcutListViewModel(
    private val store: ApplicationStore,
    challenge: Challenge,
    override val challengingLessonId: Long,
    private val firebaseService: FirebaseService = DefaultFirebaseService()
) :
    LessonShortcutListViewModel {
    /**
     * Inside property initializers the bare name means the constructor parameter, so the mappings
     * below use this.challenge to reach this observable.
     */
    private val challenge = Observable(challenge)
    override val language: Observable<Lang> = store.setting.lang
    override val title: Observable<String> = this.challenge.map { it.course.title }
    override val lessonAttempts: ObservableList<LessonAttempt> =
        this.challenge.mapList { it.lessonAttempts }

    override fun trackScreen() {
        // The screen name joins the course language code and course id, for example a code "en"
        // and id 12 give "レッスンショートカット:en-12".
        firebaseService.trackScreen(
            "レッスンショートカット:${challenge.value.course.lang.code}-${challenge.value.course.id}",
            "LessonShortcutListFragment"
        )
    }

    override fun getScreenOnLessonTap(lessonAttempt: LessonAttempt): Fragment {
        // Built fresh on every tap, receiving the tapped attempt together with the enclosing
        // challenge's id.
        val model = DefaultLessonQuestionListViewModel(
            store,
            lessonAttempt,
            challenge.value.id,
            false
        )
        return LessonQuestionListFragment(model)
    }
}
