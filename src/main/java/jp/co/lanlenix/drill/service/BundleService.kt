/*
 * Declares the source from which the app loads its list of courses.
 */
package jp.co.lanlenix.drill.service

import jp.co.lanlenix.drill.model.Course

interface BundleService {
    fun loadCourseData(): List<Course>;
}
