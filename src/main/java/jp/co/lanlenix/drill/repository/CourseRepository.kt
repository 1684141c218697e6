/*
 * Declares storage for courses: bulk save, plus lookup of the first or all courses for a language.
 */
package jp.co.lanlenix.drill.repository

import jp.co.lanlenix.drill.model.Course
import jp.co.lanlenix.drill.model.Lang

interface CourseRepository {
    fun saveAll(courses: List<Course>)

    fun findFirstCourse(lang: Lang): Course
    fun findAllCourses(lang: Lang): List<Course>
}
