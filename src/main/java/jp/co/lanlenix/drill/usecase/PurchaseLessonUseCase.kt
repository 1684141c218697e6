/*
 * Declares run taking a Challenge and a LessonStoreItem, returning nothing.
 */
package jp.co.lanlenix.drill.usecase

import jp.co.lanlenix.drill.model.Challenge
import jp.co.lanlenix.drill.model.LessonStoreItem

interface PurchaseLessonUseCase {
    fun run(challenge: Challenge, storeItem: LessonStoreItem)
}
