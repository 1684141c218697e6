/*
 * Declares what the lesson shortcut list reads: observable language, title and lesson attempts,
 * the id of the lesson to highlight, a tracking hook, and the screen to open for a tapped attempt.
 */
package jp.co.lanlenix.drill.screen

import androidx.fragment.app.Fragment
import jp.co.lanlenix.drill.lib.Observable
import jp.co.lanlenix.drill.lib.ObservableList
import jp.co.lanlenix.drill.model.Lang
import jp.co.lanlenix.drill.model.LessonAttempt

interface LessonShortcutListViewModel {

    fun trackScreen()

    val language : Observable<Lang>

    val title : Observable<String>
    val lessonAttempts: ObservableList<LessonAttempt>
    fun getScreenOnLessonTap(lessonAttempt:LessonAttempt) : Fragment

    val challengingLessonId: Long
}
