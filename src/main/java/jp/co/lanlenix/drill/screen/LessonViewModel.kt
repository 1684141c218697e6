package jp.co.lanlenix.drill.screen

import androidx.fragment.app.Fragment
import jp.co.lanlenix.drill.lib.Observable
import jp.co.lanlenix.drill.model.Lang

/**
 * Common logic for lesson screens.
 */
interface LessonViewModel {
    /**
     * Title of the lesson.
     */
    val title: Observable<String>

    /**
     * Title of the course.
     */
    val courseTitle: Observable<String>

    /**
     * Hero image of the lesson.
     */
    val heroImage: Observable<String>

    /**
     * Main HTML content.
     */
    val contentHTML: Observable<String>

    /**
     * Whether the complete button should be shown or not.
     */
    val showsCompleteButton: Observable<Boolean>

    /**
     * Whether the lesson should be locked.
     */
    val isLocked: Observable<Boolean>

    /**
     * Localized purchase price.
     */
    val localizedPrice: Observable<String>

    /**
     * Language used in this fragment.
     */
    val language: Observable<Lang>

    /**
     * Track screen.
     */
    fun trackScreen()

    /**
     * When user taps start button.
     */
    fun getScreenOnStartTap(): Fragment

    /**
     * Purchase lesson.
     */
    fun purchaseLesson()
}
