/*
 * Declares what a lesson question list screen reads and triggers: observable state for language,
 * sharing, login, progress and question content, the screens to open on question, shortcut-menu or
 * sign-up taps, and commands for sharing an attempt, saving it as a draft or as complete, and
 * completing the lesson.
 */
package jp.co.lanlenix.drill.screen

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import jp.co.lanlenix.drill.lib.Observable
import jp.co.lanlenix.drill.lib.ObservableList
import jp.co.lanlenix.drill.model.Lang
import jp.co.lanlenix.drill.model.QuestionWithAnswer

interface LessonQuestionListViewModel {

    fun trackScreen()
    fun trackEvent(name:String)

    val language : Observable<Lang>

    val isShared : Observable<Boolean>

    val heroImage : Observable<String>

    val questionsWithAnswers : ObservableList<QuestionWithAnswer>
    val questionTitle : Observable<String>
    val questionDescription : Observable<String>

    val progress: Observable<Int>

    /**
     * Unlike the two screen properties below, this screen is built per call from the tapped
     * question and its answer.
     */
    fun getScreenOnQuestionTap(questionWithAnswer: QuestionWithAnswer) : DialogFragment
    val screenOnShortcutMenuTap: Fragment
    val screenOnSignUpTap: DialogFragment

    val isLoggedIn: Observable<Boolean>

    // submit
    fun openSharedAttempt()
    fun deleteSharedAttempt()
    fun clearShareErrors()
    fun shareAttempt()
    val errors: ObservableList<String>

    val isLessonShortcutAvailable: Observable<Boolean>

    val isSaveButtonAvailable: Observable<Boolean>
    fun saveAsDraftTap()

    val isCompleteButtonAvailable: Observable<Boolean>
    fun saveAsCompleteTap()
    fun completeLesson()
}
