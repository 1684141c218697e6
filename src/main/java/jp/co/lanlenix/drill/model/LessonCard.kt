/*
 * Pairs a lesson with its optional attempt and optional store item.
 */
package jp.co.lanlenix.drill.model

data class LessonCard(
        val lesson: Lesson,
        val attempt: LessonAttempt?,
        val lessonStoreItem: LessonStoreItem?
)
