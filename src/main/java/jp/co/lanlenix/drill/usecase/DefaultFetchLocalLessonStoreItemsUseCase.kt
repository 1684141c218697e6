/*
 * Asks the purchase service for store items covering every course in the currently selected
 * language. It saves the returned items into the application store and keeps the shared loading
 * flag raised while the query runs.
 */
package jp.co.lanlenix.drill.usecase

import jp.co.lanlenix.drill.repository.CourseRepository
import jp.co.lanlenix.drill.repository.InDeviceCourseRepository
import jp.co.lanlenix.drill.service.DefaultInAppPurchaseService
import jp.co.lanlenix.drill.service.InAppPurchaseService
import jp.co.lanlenix.drill.store.ApplicationStore

class DefaultFetchLocalLessonStoreItemsUseCase(
    private val store: ApplicationStore,
    private val courseRepository: CourseRepository = InDeviceCourseRepository(),
    private val inAppPurchaseService: InAppPurchaseService = DefaultInAppPurchaseService()
) : FetchLocalLessonStoreItemsUseCase {
    override fun run() {
        val lang = store.setting.lang.value
        val courses = courseRepository.findAllCourses(lang)
        store.system.setIsLoading(true)
        // Loading is cleared only in the success callback, after the items have been saved.
        inAppPurchaseService.queryLessonStoreItems(courses, {
            store.store.saveLessonStoreItems(it)
            store.system.setIsLoading(false)
        }, {}) // query errors are ignored
    }
}
