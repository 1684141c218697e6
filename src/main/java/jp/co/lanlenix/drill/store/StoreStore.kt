/*
 * Declares observable lists for lesson store items, store items and order items; only lesson store
 * items get a save method.
 */
package jp.co.lanlenix.drill.store

import jp.co.lanlenix.drill.lib.ObservableList
import jp.co.lanlenix.drill.model.LessonStoreItem
import jp.co.lanlenix.drill.model.OrderItem
import jp.co.lanlenix.drill.model.StoreItem

interface StoreStore {
    val lessonStoreItems: ObservableList<LessonStoreItem>
    val storeItems: ObservableList<StoreItem>
    fun saveLessonStoreItems(storeItems: List<LessonStoreItem>)

    val orderItems: ObservableList<OrderItem>
}
