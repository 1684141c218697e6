/*
 * Lesson progress states; LessonAttempt stores the name and compares against COMPLETED.
 */
package jp.co.lanlenix.drill.model

enum class LessonStatus {
    IN_PROGRESS,
    COMPLETED,
}
