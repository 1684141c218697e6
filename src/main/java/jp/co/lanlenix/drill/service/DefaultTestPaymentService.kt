/*
 * Posts a Play Store purchase receipt for a lesson to the payments endpoint as JSON and reports
 * the outcome on the main thread. The body carries the product id, the receipt and an extra object
 * naming the course language, course id and lesson id, and a bearer token is added only when a
 * session exists. OkHttp runs the call asynchronously, and each result is posted through a
 * main-looper Handler, so success and failure run on the UI thread. Failures always arrive as a
 * list of single-entry maps from an error key to an error code.
 */
package jp.co.lanlenix.drill.service

import android.os.Handler
import android.os.Looper

import java.io.IOException

import jp.co.lanlenix.drill.config.EnvironmentConfigManager
import jp.co.lanlenix.drill.model.LessonAttempt
import jp.co.lanlenix.drill.model.Session

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

import org.json.JSONArray
import org.json.JSONObject

class DefaultTestPaymentService : TestPaymentService {
    /**
     * The base URL is read once per service instance, when it is constructed.
     */
    private val baseUrl: String = EnvironmentConfigManager().config.apiBase

    override fun createPayment(
        session: Session?,
        transaction: TestPurchase,
        attempt: LessonAttempt,
        success: (JSONObject) -> Unit,
        failure: (List<Map<String, String>>) -> Unit,
    ) {
        val productId = transaction.productId
        val receipt = transaction.receiptData
        val courseLang = attempt.course.lang.code
        val courseId = attempt.courseId
        val lessonId = attempt.lessonId

        val client = OkHttpClient()
        val mediaType = "application/json; charset=utf-8".toMediaType()
        val json = JSONObject()
            .put("product_id", productId)
            .put("receipt_data", receipt)
            .put("platform", "playstore")
            .put(
                "extra",
                JSONObject()
                    .put("type", "lesson")
                    .put("course_lang", courseLang)
                    .put("course_id", courseId.toString())
                    .put("lesson_id", lessonId.toString())
            )
            .toString()
        // Course and lesson ids are sent as strings, and the platform is fixed to playstore.
        val requestBody = json.toRequestBody(mediaType)

        val request = if (session != null) {
            val token = session.accessToken
            Request.Builder()
                .url("$baseUrl/api/v1/payments")
                .addHeader("Authorization", "Bearer $token")
                .post(requestBody)
                .build()
        } else {
            Request.Builder()
                .url("$baseUrl/api/v1/payments")
                .post(requestBody)
                .build()
        }

        client.newCall(request).enqueue(object : Callback {
            val mainHandler = Handler(Looper.getMainLooper())

            // A transport failure with no response is reported as one base entry with the same
            // code the error fallback uses.
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post {
                    println("onFailure")
                    e.printStackTrace()
                    failure(listOf(mapOf("base" to "create_payment_failure")))
                }
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    // The body is read inside use, before posting to the main thread, so the
                    // response is closed once reading ends and only the captured string crosses
                    // threads.
                    val body = response.body!!.string()
                    mainHandler.post {
                        // isSuccessful covers status codes 200 to 299; anything else goes through
                        // the error parsing.
                        if (!response.isSuccessful) {
                            println("createPayment failure")
                            // An error body that is not JSON, or holds no errors, is replaced by an
                            // object of the same errors/base shape, so the parsing below handles
                            // every case.
                            val jsonObject: JSONObject = try {
                                // A missing errors object throws a JSON exception and an empty one
                                // fails check with an IllegalStateException; catching Throwable
                                // sends both, and unparsable bodies, to the fallback.
                                JSONObject(body).apply { check(getJSONObject("errors").length() > 0) }
                            } catch (e: Throwable) {
                                val jsonObject = JSONObject()
                                val errorsJSONObject = JSONObject()
                                val jsonArray = JSONArray()
                                jsonArray.put(JSONObject().put("error", "create_payment_failure"))
                                jsonObject.put("message", "Errors occured in createPayment.")
                                errorsJSONObject.put("base", jsonArray)
                                jsonObject.put("errors", errorsJSONObject)
                                jsonObject
                            }
                            val errors = jsonObject.getJSONObject("errors")
                            val list: MutableList<Map<String, String>> = mutableListOf()
                            // names() returns null for an empty object, but both branches above
                            // guarantee at least one key.
                            val keys = errors.names()
                            for (i in 0..keys.length() - 1) {
                                val key = keys.getString(i)
                                // Only the first entry of each key's array is kept, as a string;
                                // errors {receipt_data: [{error: invalid}, {error: expired}]}
                                // yields [{receipt_data: invalid}].
                                list.add(mapOf(key to errors.getJSONArray(key).getJSONObject(0).get("error").toString()))
                            }
                            failure(list)
                        } else {
                            println("createPayment success")
                            success(JSONObject(body))
                        }
                    }
                }
            }
        })
    }
}
