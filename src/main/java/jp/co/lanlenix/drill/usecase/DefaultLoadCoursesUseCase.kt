/*
 * Loads the bundled course data through the bundle service and passes all of it to the course
 * repository to save. The application store is not changed, so only code that reads courses from
 * the repository sees the result.
 */
package jp.co.lanlenix.drill.usecase

import jp.co.lanlenix.drill.repository.CourseRepository
import jp.co.lanlenix.drill.repository.InDeviceCourseRepository
import jp.co.lanlenix.drill.service.BundleService
import jp.co.lanlenix.drill.service.DefaultBundleService
import jp.co.lanlenix.drill.store.ApplicationStore

class DefaultLoadCoursesUseCase(
    private val store: ApplicationStore,
    private val courseRepository: CourseRepository = InDeviceCourseRepository(),
    private val bundleService: BundleService = DefaultBundleService()
) : LoadCoursesUseCase {
    override fun run() {
        val courses = bundleService.loadCourseData()
        courseRepository.saveAll(courses)
    }
}
