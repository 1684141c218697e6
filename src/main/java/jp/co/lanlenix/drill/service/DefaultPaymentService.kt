/*
 * Sends a Play Store purchase to the backend payments API and fetches the lesson payments recorded
 * for the signed-in user. Each call builds a JSON body and adds a bearer token when a session is
 * present. The request is enqueued on a new OkHttp client, so network work runs off the caller's
 * thread. The response body is read on OkHttp's thread, and the success or failure callback then
 * runs through a Handler on the main looper. createPayment turns error bodies into one map per
 * error key, with a fixed fallback when the body cannot be read that way.
 */
package jp.co.lanlenix.drill.service

import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.Purchase
import java.io.IOException
import jp.co.lanlenix.drill.config.EnvironmentConfigManager
import jp.co.lanlenix.drill.model.LessonAttempt
import jp.co.lanlenix.drill.model.LessonExtra
import jp.co.lanlenix.drill.model.Payment
import jp.co.lanlenix.drill.model.Session
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

class DefaultPaymentService: PaymentService {
    /**
     * Read once per instance from the environment config; endpoint paths, which start with a
     * slash, are appended to it as they stand.
     */
    private val baseUrl = EnvironmentConfigManager().config.apiBase

    /**
     * Posts a purchase token and the lesson it buys. success gets the parsed response object, and
     * failure gets a list of single-entry maps from error key to error code. Both callbacks run on
     * the main thread.
     */
    override fun createPayment(
            session: Session?,
            transaction: Purchase,
            attempt: LessonAttempt,
            success: (JSONObject) -> Unit,
            failure: (List<Map<String, String>>) -> Unit
    ) {
        // The product id and purchase token identify the purchase to the server, which receives
        // them as product_id and receipt_data.
        val productId = transaction.sku
        val receiptData = transaction.purchaseToken
        val courseLang = attempt.course.lang.code
        val courseId = attempt.courseId
        val lessonId = attempt.lessonId

        val client = OkHttpClient()
        val JSON = "application/json; charset=utf-8".toMediaType()
        // String fields are quoted, while course_id and lesson_id are written bare as JSON
        // numbers. For product p, token t, language ja, course 3 and lesson 7 the extra part reads
        // { "type" : "lesson", "course_lang" : "ja", "course_id" : 3, "lesson_id" : 7 }.
        val body = "{ " +
            "\"product_id\" : \"${productId}\", " +
            "\"receipt_data\" : \"${receiptData}\", " +
            "\"platform\" : \"playstore\", " +
            "\"extra\" : { " +
            "\"type\" : \"lesson\", " +
            "\"course_lang\" : \"${courseLang}\", " +
            "\"course_id\" : ${courseId}, " +
            "\"lesson_id\" : ${lessonId} } }"
        val requestBody = RequestBody.create(JSON, body)

        // Without a session the same body is posted with no Authorization header.
        val request = if (session != null) {
            val accessToken = session.accessToken
            Request.Builder()
                    .url(baseUrl + "/api/v1/payments")
                    .addHeader("Authorization", "Bearer " + accessToken)
                    .post(requestBody).build()
        } else {
            Request.Builder().url(baseUrl + "/api/v1/payments").post(requestBody).build()
        }

        // enqueue returns at once and runs the call on OkHttp's dispatcher threads; the callbacks
        // below are the only way results reach the caller.
        client.newCall(request).enqueue(object : Callback {
            // Bound to the main looper and created once per call, so each callback reaches the
            // caller on the UI thread.
            val mainHandler = Handler(Looper.getMainLooper())

            // Transport failures such as no connection or a timeout give a single base error with
            // the code create_payment_failure.
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post {
                    println("onFailure")
                    e.printStackTrace()
                    val errors = listOf(
                            mapOf("base" to "create_payment_failure")
                    )
                    failure(errors)
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response when the block ends, so the body is read into a string
                // here, before closing, and only the string is handed to the main thread.
                response.use {
                    val bodyStr = response.body!!.string()

                    mainHandler.post {
                        if (!response.isSuccessful) {
                            println("createPayment failure")

                            // An error body that is not JSON, or holds no errors, is replaced with
                            // an object of the same shape as a server error, so the parsing below
                            // handles every case alike.
                            val resObj = try {
                                // getJSONObject throws when errors is missing or is not an object,
                                // and check throws when it is empty, so all these cases fall into
                                // the catch.
                                JSONObject(bodyStr).apply { check(getJSONObject("errors").length() > 0) }
                            } catch (e: Throwable) {
                                val throwableErrArray = JSONArray()
                                throwableErrArray.put(JSONObject().put("error", "create_payment_failure"))

                                val throwableObj = JSONObject()
                                throwableObj.put("message", "Errors occured in createPayment.")
                                // The fallback has the server's shape, in which each key maps to
                                // an array of objects with an error field: here base → [{error:
                                // create_payment_failure}].
                                throwableObj.put("errors", JSONObject().put("base", throwableErrArray))
                                throwableObj
                            }
                            val errorsObj = resObj.getJSONObject("errors")

                            val errors = arrayListOf<Map<String, String>>()
                            // names() lists the error keys, and the loop below adds one map for
                            // each key. For {"errors":{"receipt_data":[{"error":"invalid"}]}} the
                            // result is [{receipt_data=invalid}].
                            val keys = errorsObj.names()
                            for (i in 0..(keys.length()-1)) {
                                val key = keys.getString(i)
                                // Only the first entry of each key's array is kept, so further
                                // errors under the same key are not passed on.
                                errors.add(
                                        mapOf(key to errorsObj.getJSONArray(key).getJSONObject(0).get("error").toString())
                                )
                            }
                            failure(errors)
                        } else {
                            println("createPayment success")
                            // The whole 2xx body is passed on as a JSON object without further
                            // checks.
                            success(JSONObject(bodyStr))
                        }
                    }
                }
            }
        })
    }

    /**
     * Lists the signed-in user's lesson payments for one course, chosen by course language and id,
     * as Payment objects; the failure callback carries no detail.
     */
    override fun getLessonPayments(
            session: Session?,
            courseLang: String,
            courseId: Long,
            success: (List<Payment>) -> Unit,
            failure: () -> Unit
    ) {
        if (session != null) {
            val accessToken = session.accessToken
            // Builds {"extra_filter":{"type":"lesson","course_lang":…,"course_id":…}}; JSONObject
            // does the quoting, unlike the hand-built body in createPayment.
            val reqBody = JSONObject()
            val extraFilterObj = JSONObject()

            extraFilterObj.put("type", "lesson")
            extraFilterObj.put("course_lang", courseLang)
            extraFilterObj.put("course_id", courseId)
            reqBody.put("extra_filter", extraFilterObj)

            val client = OkHttpClient()
            val JSON = "application/json; charset=utf-8".toMediaType()
            val requestBody = RequestBody.create(JSON, reqBody.toString())
            val request = Request.Builder()
                .url(baseUrl + "/api/v1/self/payments")
                .addHeader("Authorization", "Bearer " + accessToken)
                .post(requestBody)
                .get()
                .build()

            // The callbacks follow createPayment: the body is read on OkHttp's thread, and the
            // result is posted to the main thread through a per-call Handler.
            client.newCall(request).enqueue(object : Callback {
                val mainHandler = Handler(Looper.getMainLooper())

                override fun onFailure(call: Call, e: IOException) {
                    mainHandler.post {
                        println("onFailure")
                        e.printStackTrace()
                        failure()
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    response.use {
                        val bodyStr = response.body!!.string()

                        mainHandler.post {
                            if (!response.isSuccessful) {
                                println("getLessonPayments failure")

                                // As in createPayment, a body without errors takes the fallback.
                                val resObj = try {
                                  JSONObject(bodyStr).apply { check(getJSONObject("errors").length() > 0) }
                                } catch (e: Throwable) {
                                    val throwableErrArray = JSONArray()
                                    throwableErrArray.put(JSONObject().put("error", "get_lesson_payments_failure"))

                                    val throwableObj = JSONObject()
                                    throwableObj.put("message", "Errors occured in getLessonPayments.")
                                    throwableObj.put("errors", JSONObject().put("base", throwableErrArray))
                                    throwableObj
                                }
                                val errorsObj = resObj.getJSONObject("errors")

                                val errors = arrayListOf<Map<String, String>>()
                                val keys = errorsObj.names()
                                for (i in 0..(keys.length()-1)) {
                                    val key = keys.getString(i)
                                    errors.add(
                                        mapOf(key to errorsObj.getJSONArray(key).getJSONObject(0).get("error").toString())
                                    )
                                }
                                failure()
                            } else {
                                println("getLessonPayments success")
                                val payments = arrayListOf<Payment>()
                                // A successful body must hold a payments array; getJSONArray
                                // throws if it is missing.
                                val paymentsArray = JSONObject(bodyStr).getJSONArray("payments")

                                // Each payment becomes a Payment with a LessonExtra. course_id and
                                // lesson_id are widened to Long.
                                for (i in 0..(paymentsArray.length()-1)) {
                                    val payment = paymentsArray.getJSONObject(i)
                                    // id, course_id and lesson_id are cast to Int, so they must
                                    // arrive as JSON integers within Int range. A larger number or
                                    // a string makes the cast throw ClassCastException.
                                    val paymentId = payment.get("id") as Int
                                    // Every payment needs an extra object with type, course_lang,
                                    // course_id and lesson_id; any missing field throws.
                                    val extraJsonObj = payment.get("extra") as JSONObject

                                    val extraType = extraJsonObj.getString("type")
                                    val courseLang = extraJsonObj.getString("course_lang")
                                    val courseId = (extraJsonObj.get("course_id") as Int).toLong()
                                    val lessonId = (extraJsonObj.get("lesson_id") as Int).toLong()
                                    val extra = LessonExtra(extraType, courseLang, courseId, lessonId)

                                    // The list keeps the order of the server's array.
                                    payments.add(Payment(paymentId, extra))
                                }

                                success(payments)
                            }
                        }
                    }
                }
            })
        } else {
            // With no session the caller gets an empty list through success rather than failure,
            // so a signed-out user is handled the same as one with no lesson payments.
            println("getLessonPayments: session is null")
            success(listOf<Payment>())
        }
    }
}
