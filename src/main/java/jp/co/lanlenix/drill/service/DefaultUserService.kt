/*
 * Sends signup and profile-update requests to the API as JSON over OkHttp and reports each outcome
 * only through caller-supplied callbacks. Each method builds a request body and enqueues the call
 * asynchronously. It reads the response body on OkHttp's worker thread, then posts to the main
 * looper, so success and failure run on the main thread. A status outside 200–299 becomes a list
 * of single-entry maps, one per error key. A network failure becomes one base-keyed entry.
 */
package jp.co.lanlenix.drill.service

import android.os.Handler
import android.os.Looper
import java.io.IOException
import jp.co.lanlenix.drill.config.EnvironmentConfigManager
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

class DefaultUserService : UserService {
    /**
     * Read once per service instance; every request URL below is this base plus an /api/v1 path.
     */
    private val baseUrl = EnvironmentConfigManager().config.apiBase

    /**
     * Posts the user name, email and password as one JSON object to /api/v1/users.
     */
    override fun signup(session:Session?, userName: String, email: String, password: String, success: (JSONObject) -> Unit, failure: (List<Map<String, String>>) -> Unit) {
        val client = OkHttpClient()
        val mediaType = "application/json; charset=utf-8".toMediaType()

        val requestJson = JSONObject()
        requestJson.put("user_name", userName)
        requestJson.put("email", email)
        requestJson.put("password", password)

        val requestBody = requestJson.toString().toRequestBody(mediaType)
        val request : Request
        // The bearer header is added only for an anonymous session; a null session or a
        // non-anonymous one posts without Authorization.
        if (session?.anonymous == true) {
            val accessToken = session?.accessToken
            request = Request.Builder()
                .url("$baseUrl/api/v1/users")
                .addHeader("Authorization", "Bearer $accessToken")
                .post(requestBody)
                .build()
        } else {
            request = Request.Builder()
                .url("$baseUrl/api/v1/users")
                .post(requestBody)
                .build()
        }

        client.newCall(request).enqueue(object : Callback {
            // Created on the OkHttp worker thread but bound to the main looper, so each lambda
            // posted through it runs on the main thread.
            private val mainHandler = Handler(Looper.getMainLooper())

            // Errors with no HTTP response at all map to the fixed list [{"base":
            // "signup_failure"}].
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post {
                    println("onFailure")
                    e.printStackTrace()
                    failure(listOf(mapOf("base" to "signup_failure")))
                }
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    // The body is read here, before posting, because use closes the response when
                    // this block returns, which happens before the posted lambda runs.
                    val responseJsonString = response.body!!.string()
                    mainHandler.post {
                        // isSuccessful covers statuses 200–299; any other status takes the error
                        // branch.
                        if (!response.isSuccessful) {
                            println("signup failure")
                            // If the error body is not JSON or holds no errors, a fallback with the
                            // same errors shape is built, so the loop yields
                            // [{"base": "signup_failure"}].
                            val callbackJsonObject: JSONObject = try {
                                // check throws when errors is empty and getJSONObject throws when
                                // it is absent, so both cases reach the fallback; this also keeps
                                // names() below from returning null.
                                JSONObject(responseJsonString).apply { check(getJSONObject("errors").length() > 0) }
                            } catch (t: Throwable) {
                                val callbackJsonObject = JSONObject()
                                val error =
                                    JSONObject().put("error", "signup_failure")
                                val jsonArray = JSONArray().put(error)
                                callbackJsonObject.put("message", "Errors occured in signup.")
                                // JSONObject.put returns the same object, so this call's result is
                                // the value of the catch branch.
                                callbackJsonObject.put(
                                    "errors",
                                    JSONObject().put("base", jsonArray)
                                )
                            }
                            val errorObject = callbackJsonObject.getJSONObject("errors")
                            val errorsMap = mutableListOf<Map<String, String>>()
                            val jsonArray = errorObject.names()
                            (0..(jsonArray.length() - 1)).forEach { idx ->
                                val key = jsonArray.getString(idx)
                                // Only the first entry of each key's array is kept, e.g.
                                // {"errors":{"email":[{"error":"taken"},{"error":"invalid"}]}}
                                // yields [{"email":"taken"}].
                                val errorJson = errorObject.getJSONArray(key).getJSONObject(0)
                                // toString lets a non-string error value still fit the
                                // String-valued map.
                                errorsMap.add(mapOf(key to errorJson.get("error").toString()))
                            }
                            // callback failure block
                            failure(errorsMap)
                        } else {
                            // success case
                            println("signup success")
                            // The success callback gets the whole parsed response body.
                            success(JSONObject(responseJsonString))
                        }
                    }
                }
            }
        })
    }

    /**
     * Sends a PATCH to /api/v1/self carrying only the fields the caller filled in, authorized by
     * the session's access token. With a null session no request is made and neither callback is
     * ever called.
     */
    override fun updateProfile(session: Session?, userName: String?, email: String?, password: String?, newPassword: String?, iconImage: String?, success: (JSONObject) -> Unit, failure: (List<Map<String, String>>) -> Unit) {
        val requestJson = JSONObject()
        // Put unconditionally; org.json removes the key when the value is null, so a null email is
        // simply left out of the body.
        requestJson.put("email", email)
        if (userName != null && userName.isNotBlank()) {
            requestJson.put("user_name", userName)
        }
        // A password change sends newPassword as password and the old password as
        // current_password; when newPassword is blank, neither is sent.
        if (newPassword != null && newPassword.isNotBlank()) {
            requestJson.put("password", newPassword)
            requestJson.put("current_password", password)
        }
        // A blank or null icon leaves the icon_image key out, so the server receives no icon
        // change.
        if (iconImage != null && iconImage.isNotBlank()) {
            requestJson.put("icon_image", iconImage)
        }

        val client = OkHttpClient()
        val mediaType = "application/json; charset=utf-8".toMediaType()
        val requestBody = requestJson.toString().toRequestBody(mediaType)
        if (session != null) {
            val accessToken = session?.accessToken
            val request = Request.Builder()
                .url("$baseUrl/api/v1/self")
                .addHeader("Authorization", "Bearer $accessToken")
                .patch(requestBody)
                .build()
            client.newCall(request).enqueue(object : Callback {
                private val mainHandler = Handler(Looper.getMainLooper())

                override fun onFailure(call: Call, e: IOException) {
                    mainHandler.post {
                        println("onFailure")
                        e.printStackTrace()
                        // Same single-entry shape as the signup network failure, keyed base with
                        // update_profile_failure.
                        failure(listOf(mapOf("base" to "update_profile_failure")))
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    response.use {
                        // Read before posting for the same reason as in signup: the response is
                        // closed once use returns.
                        val responseJsonString = response.body!!.string()
                        mainHandler.post {
                            if (!response.isSuccessful) {
                                // error case
                                println("edit failure")
                                // An error body that is not JSON or holds no errors falls back to
                                // [{"base": "update_profile_failure"}].
                                val callbackJsonObject: JSONObject = try {
                                    JSONObject(responseJsonString).apply { check(getJSONObject("errors").length() > 0) }
                                } catch (t: Throwable) {
                                    val callbackJsonObject = JSONObject()
                                    val error =
                                        JSONObject().put("error", "update_profile_failure")
                                    val jsonArray = JSONArray().put(error)
                                    callbackJsonObject.put("message", "Errors occured in updateProfile.")
                                    callbackJsonObject.put("errors", JSONObject().put("base", jsonArray))
                                }
                                // The check and the fallback both ensure errors has at least one
                                // key, so names() is non-null here.
                                val errorObject = callbackJsonObject.getJSONObject("errors")
                                val errorsMap = mutableListOf<Map<String, String>>()
                                val jsonArray = errorObject.names()
                                (0..(jsonArray.length() - 1)).forEach { idx ->
                                    val key = jsonArray.getString(idx)
                                    val errorJson = errorObject.getJSONArray(key).getJSONObject(0)
                                    errorsMap.add(mapOf(key to errorJson.get("error").toString()))
                                }
                                // callback failure block
                                failure(errorsMap)
                            } else {
                                // success case
                                println("edit success")
                                success(JSONObject(responseJsonString))
                            }
                        }
                    }
                }
            })
        }
    }
}
