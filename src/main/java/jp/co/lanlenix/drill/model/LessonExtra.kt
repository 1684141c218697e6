/*
 * Holds a type string with the course language, course id and lesson id.
 */
package jp.co.lanlenix.drill.model

data class LessonExtra(
        val type: String,
        val rawCourseLang: String,
        val courseId: Long,
        val lessonId: Long
)
