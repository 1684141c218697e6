/*
 * Ties a course lesson to a billing product: its SkuDetails, product id and localized price.
 */
package jp.co.lanlenix.drill.model

import com.android.billingclient.api.SkuDetails

data class LessonStoreItem(
        val courseLang: Lang,
        val courseId: Long,
        val lessonId: Long,
        val localizedPrice: String,
        val productInfo: SkuDetails,
        val productId: String
)
