/*
 * Connects courses to store products through PurchaseManager. Each lesson maps to a SKU string
 * built from the language code, course id and lesson id. Queried product details are decoded back
 * from that SKU into LessonStoreItem values. Purchases are started and completed through the same
 * manager, and the caller's callbacks receive the results.
 */
package jp.co.lanlenix.drill.service

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails

import jp.co.lanlenix.drill.MainActivity
import jp.co.lanlenix.drill.model.Course
import jp.co.lanlenix.drill.model.Lang
import jp.co.lanlenix.drill.model.LessonStoreItem

class DefaultInAppPurchaseService: InAppPurchaseService {

    /**
     * Taken from MainActivity.instance once, when this service is constructed.
     */
    val purchaseManager: PurchaseManager = MainActivity.instance.purchaseManager

    override fun queryLessonStoreItems(
        courses: List<Course>,
        success: (lessonStoreItems: List<LessonStoreItem>) -> Unit,
        failure: (errorMessages: List<String>) -> Unit
    ) {
        val skuList = buildSkuListFromCourses(courses)

        purchaseManager.queryItems(skuList, object: PurchaseItemQueryListener {
            override fun onSuccess(skuDetailsList: List<SkuDetails>) {
                // mapNotNull drops any SKU that does not decode, so the query still succeeds.
                success((skuDetailsList.mapNotNull { skuDetails ->
                    decodeLessonInfoFromSku(skuDetails.sku)?.let { triple ->
                        LessonStoreItem(
                            triple.first,
                            triple.second,
                            triple.third,
                            skuDetails.price,
                            skuDetails,
                            skuDetails.sku,
                        )
                    }
                }))
            }

            override fun onFailure() {
                // No error messages are passed, so the list is always empty.
                failure(listOf())
            }
        })
    }

    private fun buildSkuListFromCourses(courses: List<Course>): List<String> {
        return courses.flatMap { course ->
            course.lessons.map { lesson ->
                "jp.co.5thfloor.drill.${course.lang.code}.course.${course.id}.lesson.${lesson.id}"
            }
        }
    }

    /**
     * Reverses buildSkuListFromCourses. A SKU for course 2, lesson 7 splits on dots into nine
     * parts, with the language code at index 4, 2 at index 6 and 7 at index 8. Any other part
     * count, an unknown code or a non-numeric id gives null.
     */
    private fun decodeLessonInfoFromSku(sku: String): Triple<Lang, Long, Long>? {
        val splittedSku = sku.split(".");
        if (splittedSku.size != 9) {
            return null
        }
        val lang = Lang.values().find { it.code == splittedSku[4] }
        val courseId = splittedSku[6].toLongOrNull()
        val lessonId = splittedSku[8].toLongOrNull()
        return if (lang != null && courseId != null && lessonId != null) {
            Triple(lang, courseId, lessonId)
        } else null
    }

    override fun performPurchase(
        storeItem: LessonStoreItem,
        success: (Purchase, restored: Boolean) -> Unit,
        failure: () -> Unit) {
        purchaseManager.purchase(storeItem.productInfo, object: PurchaseListener {
            override fun onSuccess(purchase: Purchase, restored: Boolean) {
                success(purchase, restored)
            }

            // The billing result and SKU are dropped, so the caller only learns that the purchase
            // failed.
            override fun onFailure(billingResult: BillingResult, sku: String) {
                failure()
            }
        });
    }


    override fun finishPurchase(transaction: Purchase) {
        purchaseManager.completePurchase(transaction)
    }
}
