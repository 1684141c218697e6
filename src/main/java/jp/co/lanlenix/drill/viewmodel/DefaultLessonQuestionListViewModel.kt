/*
 * Presents one lesson attempt's questions and their answers, and routes taps to the answer editor,
 * shortcut list, sign-up and sharing flows. The challenge is looked up by id among the active
 * challenges and then among the past ones, and that choice decides which actions are offered. The
 * attempt and lesson are mapped from the challenge, and most exposed values are mapped from the
 * attempt. The shared use cases and the Firebase service take the ids built here for sharing,
 * completion and analytics.
 */
package jp.co.lanlenix.drill.viewmodel

import android.content.Intent
import android.net.Uri

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import jp.co.lanlenix.drill.MainActivity
import jp.co.lanlenix.drill.lib.Observable
import jp.co.lanlenix.drill.model.Answer
import jp.co.lanlenix.drill.model.LessonAttempt
import jp.co.lanlenix.drill.model.QuestionWithAnswer
import jp.co.lanlenix.drill.screen.LessonAnswerEditorFragment
import jp.co.lanlenix.drill.screen.LessonQuestionListViewModel
import jp.co.lanlenix.drill.screen.LessonShortcutListFragment
import jp.co.lanlenix.drill.screen.SignUpFragment
import jp.co.lanlenix.drill.service.DefaultFirebaseService
import jp.co.lanlenix.drill.service.FirebaseService
import jp.co.lanlenix.drill.store.ApplicationStore
import jp.co.lanlenix.drill.usecase.DefaultClearShareErrorsUseCase
import jp.co.lanlenix.drill.usecase.DefaultClearSignupErrorsUseCase
import jp.co.lanlenix.drill.usecase.DefaultCompleteLessonUseCase
import jp.co.lanlenix.drill.usecase.DefaultMemorizeAnswerUseCase
import jp.co.lanlenix.drill.usecase.DefaultShareAttemptUseCase
import jp.co.lanlenix.drill.usecase.DefaultSignupUseCase
import jp.co.lanlenix.drill.usecase.DefaultUpdateImageAnswerUseCase
import jp.co.lanlenix.drill.usecase.DefaultUpdateTextAnswerUseCase

/**
 * Only the lessonId of lessonAttempt is read; the attempt itself is re-read from the store's
 * challenge.
 */
class DefaultLessonQuestionListViewModel(
    private val store: ApplicationStore,
    lessonAttempt: LessonAttempt,
    challengeId: Long,
    isLessonShortcutAvailable: Boolean,
    private val firebaseService: FirebaseService = DefaultFirebaseService()
) : LessonQuestionListViewModel {

    private val activeChallenge = store.drill.activeChallenges.mapOne {
        it.id == challengeId
    }
    /**
     * Active challenges are searched first, so a challenge id present in both lists resolves to
     * the active one.
     */
    private val challenge =
        activeChallenge ?: store.drill.pastChallenges.mapOne { it.id == challengeId }!!
    /**
     * True only when the challenge came from the active list; it gates the complete and save
     * buttons and picks the screen name.
     */
    private val isActiveChallenge = activeChallenge != null
    /**
     * first throws NoSuchElementException if the challenge has no attempt for this lesson.
     */
    private val attempt = challenge.map {
        it.lessonAttempts.first { it.lessonId == lessonAttempt.lessonId }
    }
    /**
     * Reads attempt.value, so the lesson is matched by the attempt's current lessonId.
     */
    private val lesson = challenge.map { challenge ->
        challenge.course.lessons.first { it.id == attempt.value.lessonId }
    }
    /**
     * One instance is used both here and in every answer editor opened from this screen.
     */
    private val shareAttemptUseCase = DefaultShareAttemptUseCase(store)

    override val language = store.setting.lang

    override val heroImage = this.lesson.map { it.heroImage }

    override val questionTitle = this.lesson.map { it.questionTitle }

    override val questionDescription = this.lesson.map { it.questionDescription }

    // Questions without a stored answer get a new blank answer added to the attempt; disabled answers are hidden
    override val questionsWithAnswers = attempt.mapList {
        mutableListOf<QuestionWithAnswer>()
            .apply {
                // The list follows the lesson's question order and holds at most one entry per
                // question; only the first stored answer for a question is used.
                lesson.value.questions.forEach { question ->
                    QuestionWithAnswer(
                        question,
                        it.answers.firstOrNull { it.questionId == question.id }
                            ?: Answer(
                                it.courseId,
                                it.rawCourseLang,
                                it.lessonId,
                                question.id
                            ).also { answer ->
                                answer.answerType = question.answerType
                                it.answers.add(answer)
                            }
                    ).also {
                        if (!it.answer.disabled) {
                            add(it)
                        }
                    }
                }
            }
    }


    /**
     * The progress value is rounded half up, for example 66.5 gives 67 and 66.4 gives 66.
     */
    override val progress = attempt.map { Math.round(it.progress).toInt() }

    /**
     * For an active challenge, this and isSaveButtonAvailable are opposite, so exactly one is
     * true; for a past challenge both are false.
     */
    override val isCompleteButtonAvailable =
        attempt.map { isActiveChallenge && it.isCompletable }

    override fun saveAsDraftTap() {
    }

    override fun saveAsCompleteTap() {
    }

    override val isSaveButtonAvailable = attempt.map {
        isActiveChallenge && !it.isCompletable
    }

    override fun trackScreen() {
        // The screen name joins the course language code, course id and lesson id with hyphens,
        // with a different prefix for past challenges.
        val screenName = if (isActiveChallenge) {
            "設問一覧:${challenge.value.course.lang.code}-${challenge.value.course.id}-${attempt.value.lessonId}"
        } else {
            "設問一覧(過去):${challenge.value.course.lang.code}-${challenge.value.course.id}-${attempt.value.lessonId}"
        }
        firebaseService.trackScreen(screenName, "LessonQuestionListFragment")
    }

    override fun getScreenOnQuestionTap(questionWithAnswer: QuestionWithAnswer): DialogFragment {
        // Each tap builds a fresh editor and view model around the tapped question and its answer.
        return LessonAnswerEditorFragment(
            DefaultAnswerEditorViewModel(
                store,
                lesson.value,
                questionWithAnswer,
                challenge.value.id,
                DefaultUpdateTextAnswerUseCase(store),
                DefaultUpdateImageAnswerUseCase(store),
                shareAttemptUseCase,
                DefaultMemorizeAnswerUseCase(store)
            )
        )
    }

    /**
     * Wraps the constructor flag in an Observable with that fixed starting value.
     */
    override val isLessonShortcutAvailable = Observable(isLessonShortcutAvailable)

    /**
     * Being a getter, each access builds a new fragment and view model.
     */
    override val screenOnShortcutMenuTap: Fragment get() {
        return LessonShortcutListFragment(
            DefaultLessonShortcutListViewModel(
                store,
                challenge.value,
                attempt.value.lessonId
            )
        )
    }

    override val isLoggedIn = store.user.currentUser.map { it != null }

    override val isShared = attempt.map { it.shareUrl != null }

    override val screenOnSignUpTap: DialogFragment get() {
        return SignUpFragment(
            DefaultSignUpViewModel(
                store,
                DefaultSignupUseCase(store),
                DefaultClearSignupErrorsUseCase(store)
            ) {
                // Runs after sign-up, first creating the share and then logging the share_signup
                // event.
                shareAttempt()
                trackEvent("share_signup")
            }
        )
    }

    override fun completeLesson() {
        DefaultCompleteLessonUseCase(store).run(
            challengeId = challenge.value.id,
            lessonId = lesson.value.id
        )
    }

    override fun openSharedAttempt() {
        // Does nothing when the attempt has no share URL; otherwise opens it with an ACTION_VIEW
        // intent through the static MainActivity instance.
        attempt.value.shareUrl?.let {
            val uri = Uri.parse(it)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            MainActivity.instance.startActivity(intent)
        }
    }

    override fun deleteSharedAttempt() {
        shareAttemptUseCase.delete(challenge.value.id, attempt.value)
    }

    override fun shareAttempt() {
        shareAttemptUseCase.create(challenge.value.id, attempt.value)
    }

    override fun trackEvent(name: String) {
        // The lesson_eid parameter takes the course id from the attempt, while the screen name
        // takes it from the challenge's course.
        firebaseService.trackEvent(
            name,
            mapOf(
                "lesson_eid" to
                        "${challenge.value.course.lang.code}-${attempt.value.courseId}-${attempt.value.lessonId}"
            )
        )
    }

    /**
     * Share errors are read from the user store, which clearShareErrors resets through its use
     * case.
     */
    override val errors = store.user.shareErrors

    override fun clearShareErrors() {
        DefaultClearShareErrorsUseCase(store).run()
    }

}
