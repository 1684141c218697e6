/*
 * Declares payment calls: fetch a course's lesson payments for a session, and record a billing
 * purchase against a lesson attempt, reporting through callbacks.
 */
package jp.co.lanlenix.drill.service

import com.android.billingclient.api.Purchase
import jp.co.lanlenix.drill.model.LessonAttempt
import jp.co.lanlenix.drill.model.Payment
import jp.co.lanlenix.drill.model.Session
import org.json.JSONObject

interface PaymentService {
    fun getLessonPayments(session: Session?, courseLang: String, courseId: Long, success: (List<Payment>) -> Unit, failure: () -> Unit)
    fun createPayment(session: Session?, transaction: Purchase, attempt: LessonAttempt, success: (JSONObject) -> Unit, failure: (List<Map<String, String>>) -> Unit)
}
