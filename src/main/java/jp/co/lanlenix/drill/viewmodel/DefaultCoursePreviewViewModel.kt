/*
 * Preview screen state for one store item. The language follows the setting and the description
 * comes from the item. The lesson list starts empty, and the title and hero image are fixed
 * values.
 */
package jp.co.lanlenix.drill.viewmodel

import jp.co.lanlenix.drill.lib.Observable
import jp.co.lanlenix.drill.lib.ObservableList
import jp.co.lanlenix.drill.model.Lesson
import jp.co.lanlenix.drill.model.StoreItem
import jp.co.lanlenix.drill.screen.CoursePreviewViewModel
import jp.co.lanlenix.drill.store.DrillStore
import jp.co.lanlenix.drill.store.SettingStore

class DefaultCoursePreviewViewModel(
    private val drill: DrillStore,
    private val storeItem: StoreItem,
    private val setting: SettingStore
) : CoursePreviewViewModel {
    override fun onPurchaseTap() {
    }


    override val language = setting.lang
    override val lessons: ObservableList<Lesson> = ObservableList(mutableListOf())

    override val title = Observable("キャラクターの作り方")
    override val heroImage = Observable("jp.co.lanlenix.drill:drawable/challenge")
    /**
     * Read once from storeItem at construction, so it does not follow later changes to the item.
     */
    override val description = Observable(storeItem.description)
}
