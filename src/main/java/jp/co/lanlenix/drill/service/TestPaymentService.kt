/*
 * Declares sending a test purchase for a lesson attempt, answering with a JSON response or a list
 * of error maps.
 */
package jp.co.lanlenix.drill.service

import jp.co.lanlenix.drill.model.LessonAttempt
import jp.co.lanlenix.drill.model.Session
import org.json.JSONObject

interface TestPaymentService {
    fun createPayment(session: Session?, transaction: TestPurchase, attempt: LessonAttempt, success: (response: JSONObject) -> Unit, failure: (errors: List<Map<String, String>>) -> Unit)
}
