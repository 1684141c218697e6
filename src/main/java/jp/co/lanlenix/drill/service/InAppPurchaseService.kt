/*
 * Declares the store flow: look up lesson store items for courses, buy one, then finish the
 * returned purchase, with results through callbacks.
 */
package jp.co.lanlenix.drill.service

import com.android.billingclient.api.Purchase
import jp.co.lanlenix.drill.model.Course
import jp.co.lanlenix.drill.model.LessonStoreItem

interface InAppPurchaseService {
    fun queryLessonStoreItems(courses: List<Course>, success: (List<LessonStoreItem>) -> Unit, failure: (List<String>) -> Unit)
    fun performPurchase(storeItem: LessonStoreItem, success: (Purchase, Boolean) -> Unit, failure: () -> Unit)
    fun finishPurchase(transaction: Purchase)
}
