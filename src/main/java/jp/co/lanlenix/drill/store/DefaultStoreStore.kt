/*
 * Holds three observable item lists, all starting empty; only lessonStoreItems can be filled
 * through this class.
 */
package jp.co.lanlenix.drill.store

import jp.co.lanlenix.drill.lib.ObservableList
import jp.co.lanlenix.drill.model.LessonStoreItem
import jp.co.lanlenix.drill.model.OrderItem
import jp.co.lanlenix.drill.model.StoreItem

class DefaultStoreStore: StoreStore {
    override val lessonStoreItems = ObservableList<LessonStoreItem>(mutableListOf())
    override val storeItems = ObservableList<StoreItem>(mutableListOf())

    override val orderItems = ObservableList<OrderItem>(mutableListOf())

    override fun saveLessonStoreItems(storeItems: List<LessonStoreItem>) {
        // Copies the input into a new mutable list, so later edits to the caller's list are not
        // shared.
        lessonStoreItems.setList(storeItems.toMutableList())
    }
}
