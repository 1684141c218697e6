/*
 * Sends two HTTP requests to a configured API base with OkHttp, one to fetch the current user and
 * one password-grant token request, and reports results through caller-supplied callbacks. Each
 * method builds a request, adding a bearer Authorization header only when a session is given, and
 * enqueues it asynchronously. The OkHttp callback reads the body and then posts either the success
 * or the failure callback to the main looper. Failures arrive as a list of one-entry maps from a
 * field name to an error code. Apart from the base URL, nothing is shared between calls, because
 * each call creates its own client.
 */
package jp.co.lanlenix.drill.service

import android.os.Handler
import android.os.Looper

import java.io.IOException

import jp.co.lanlenix.drill.config.EnvironmentConfigManager
import jp.co.lanlenix.drill.model.Session

import kotlin.io.use

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import org.json.JSONArray
import org.json.JSONObject

class DefaultSessionService : SessionService {
    /**
     * Read once, when the service is constructed; every request URL is this value followed by a
     * path.
     */
    private val baseUrl = EnvironmentConfigManager().config.apiBase

    override fun getCurrentUser(session: Session?, success: (JSONObject) -> Unit, failure: (List<Map<String, String>>) -> Unit) {
        val client = OkHttpClient()
        // Assigned in exactly one branch: the let block ends in an assignment, so it yields Unit
        // and never null, and the run branch therefore runs only when session is null.
        lateinit var request: Request
        // Without a session the request goes without the bearer header, and the server refuses it.
        session?.let {
            request = Request.Builder()
                .url("$baseUrl/api/v1/self")
                .addHeader("Authorization", "Bearer ${it.accessToken}")
                .build()
        } ?: run {
            request = Request.Builder()
                .url("$baseUrl/api/v1/self")
                .build()
        }

        client.newCall(request).enqueue(object : Callback {
            // OkHttp invokes these callbacks on a background thread; posting through this handler
            // runs the caller's lambdas on the main thread.
            val mainHandler = Handler(Looper.getMainLooper())

            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post {
                    println("onFailure")
                    e.printStackTrace()

                    // Network errors carry no server detail, so the result is the single entry
                    // base to get_current_user_failure.
                    failure(listOf(mapOf("base" to "get_current_user_failure")))
                }
            }

            override fun onResponse(call: Call, resp: Response) {
                resp.use {
                    // The body string is read inside use, before the response is closed; the
                    // posted lambda runs later and touches only this string and isSuccessful.
                    val body = resp.body!!.string()

                    mainHandler.post {
                        if (!resp.isSuccessful) {
                            println("getCurrentUser failure")

                            failure(listOf(mapOf("base" to "get_current_user_failure")))
                        } else {
                            println("getCurrentUser success")

                            success(JSONObject(body))
                        }
                    }
                }
            }
        })
    }

    override fun login(session: Session?, email: String, password: String, success: (JSONObject) -> Unit, failure: (List<Map<String, String>>) -> Unit) {
        val client = OkHttpClient()
        val json = "application/json; charset=utf-8".toMediaType()
        val parameters = JSONObject()
            .put("username", email)
            .put("password", password)
            .put("grant_type", "password")
            .toString()
        // The credentials travel as a JSON object with username, password and grant_type set to
        // password.
        val body = RequestBody.create(json, parameters)

        lateinit var request: Request
        session?.let {
            request = Request.Builder()
                .url("$baseUrl/oauth/token")
                .addHeader("Authorization", "Bearer ${it.accessToken}")
                .post(body)
                .build()
        } ?: run {
            request = Request.Builder()
                .url("$baseUrl/oauth/token")
                .post(body)
                .build()
        }

        client.newCall(request).enqueue(object : Callback {
            val mainHandler = Handler(Looper.getMainLooper())

            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post {
                    println("onFailure")
                    e.printStackTrace()

                    failure(listOf(mapOf("base" to "login_failure")))
                }
            }

            override fun onResponse(call: Call, resp: Response) {
                resp.use {
                    val body = resp.body!!.string()

                    mainHandler.post {
                        if (!resp.isSuccessful) {
                            println("login failure")

                            // This expects a body such as
                            // {"errors":{"email":[{"error":"invalid"}]}}; a missing errors key
                            // throws JSONException, and an empty one fails the check with
                            // IllegalStateException, and both fall through to the catch.
                            val errors = try {
                                JSONObject(body).apply { check(getJSONObject("errors").length() > 0) }
                            } catch (e: Throwable) {
                                // Body is not JSON or holds no errors: build a generic error in
                                // the same shape
                                val base = JSONObject()
                                val error = JSONObject()
                                val array = JSONArray()

                                error.put("error", "login_failure")
                                array.put(error)
                                base.put("message", "Errors occured in login.")
                                base.put("errors", JSONObject().put("base", array))

                                base
                            }.getJSONObject("errors")

                            val errorMessages = mutableListOf<Map<String, String>>()
                            // names() is non-null here because the chosen errors object always has
                            // at least one key.
                            errors.names().let {
                                for (i in 0..(it.length() - 1)) {
                                    val key = it.getString(i)
                                    // Only the first entry of each field's array is kept:
                                    // {"email":[{"error":"invalid"}],"password":[{"error":"blank"}]}
                                    // gives [{email=invalid}, {password=blank}], and the fallback
                                    // object gives [{base=login_failure}].
                                    errorMessages.add(mapOf(key to
                                            errors.getJSONArray(key).getJSONObject(0).get("error").toString()))
                                }
                            }

                            failure(errorMessages)
                        } else {
                            println("login success")

                            success(JSONObject(body))
                        }
                    }
                }
            }
        })
    }
}
