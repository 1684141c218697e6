/*
 * Sends a lesson attempt to a remote shares endpoint, creating, updating or deleting a share over
 * HTTP with a bearer token taken from the session. Create and update serialize the attempt through
 * buildAttemptParams into a JSON body, in which each enabled answer carries its question's
 * placeholders and its images as base64 JPEG data URLs. Each request is enqueued asynchronously on
 * OkHttp, and every network outcome is posted to the main looper, so those success and failure
 * callbacks run on the main thread. Update and delete address the share by the attempt's shareId.
 */
package jp.co.lanlenix.drill.service

import android.os.Handler
import android.os.Looper
import android.util.Base64

import java.io.IOException

import jp.co.lanlenix.drill.config.EnvironmentConfigManager
import jp.co.lanlenix.drill.model.LessonAttempt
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

class DefaultShareService : ShareService {
    /**
     * Root of the API, read once at construction from the environment config; each endpoint path
     * is appended to it by plain string concatenation.
     */
    private val baseUrl: String

    init {
        baseUrl = EnvironmentConfigManager().config.apiBase
    }

    override fun create(session: Session?, attempt: LessonAttempt, success: (Share) -> Unit, failure: () -> Unit) {
        // Without a session there is no token to send, so failure is called at once on the
        // caller's own thread, before any request is built.
        if (session == null) {
            failure()
            return
        }
        val accessToken = session.accessToken
        val client = OkHttpClient()
        val requestBody = buildAttemptParams(attempt)
        val request = Request.Builder().url(baseUrl + "/api/v1/shares")
            .addHeader("Authorization", "Bearer $accessToken").post(requestBody).build()
        client.newCall(request).enqueue(object : Callback {
            // OkHttp runs these callbacks on its own worker threads, so this handler carries every
            // result back to the main thread before the caller's lambdas see it.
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
                    // The body is read in full inside use and before the post, because use closes
                    // the response when this block returns; the posted lambda touches only the
                    // string already read and the status.
                    val res = response.body!!.string()
                    mainHandler.post {
                        // A 2xx reply must hold a share object with a numeric id and a url, so an
                        // id of 42 yields Share(42, url); any other status calls failure without
                        // parsing the body.
                        if (response.isSuccessful) {
                            val obj = JSONObject(res)
                            val id = obj.getJSONObject("share").getLong("id")
                            val shareUrl = obj.getJSONObject("share").getString("url")
                            success(Share(id, shareUrl))
                        } else {
                            failure()
                        }
                    }
                }
            }
        })
    }

    override fun update(session: Session?, attempt: LessonAttempt, success: (Share) -> Unit, failure: () -> Unit) {
        if (session == null) {
            failure()
            return
        }
        val accessToken = session.accessToken
        val shareId = attempt.shareId
        val client = OkHttpClient()
        val requestBody = buildAttemptParams(attempt)
        // shareId is appended as text, so the request targets /api/v1/shares/ followed by that id.
        val request = Request.Builder().url(baseUrl + "/api/v1/shares/" + shareId)
            .addHeader("Authorization", "Bearer " + accessToken)
            .patch(requestBody).build()
        client.newCall(request).enqueue(object : Callback {
            val mainHandler = Handler(Looper.getMainLooper())
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post {
                    e.printStackTrace()
                    failure()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    val res = response.body!!.string()
                    mainHandler.post {
                        if (response.isSuccessful) {
                            val obj = JSONObject(res)
                            val id = obj.getJSONObject("share").getLong("id")
                            val shareUrl = obj.getJSONObject("share").getString("url")
                            success(Share(id, shareUrl))
                        } else {
                            failure()
                        }
                    }
                }
            }
        })
    }

    override fun delete(session: Session?, attempt: LessonAttempt, success: (Share?) -> Unit, failure: () -> Unit) {
        if (session == null) {
            failure()
            return
        }
        val accessToken = session.accessToken
        val shareId = attempt.shareId
        val client = OkHttpClient()
        val request = Request.Builder().url(baseUrl + "/api/v1/shares/" + shareId)
            .addHeader("Authorization", "Bearer $accessToken").delete().build()
        client.newCall(request).enqueue(object : Callback {
            val mainHandler = Handler(Looper.getMainLooper())
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post {
                    e.printStackTrace()
                    failure()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    // The body is read and thrown away; a successful delete passes null, since no
                    // share remains.
                    response.body!!.string()
                    mainHandler.post {
                        if (response.isSuccessful) {
                            success(null)
                        } else {
                            failure()
                        }
                    }
                }
            }
        })
    }

    private fun buildAttemptParams(attempt: LessonAttempt): RequestBody {
        val answersObj = JSONArray()
        for (answer in attempt.answers) {
            // Disabled answers are left out of the payload entirely.
            if (answer.disabled) continue
            // first throws NoSuchElementException when no lesson question has the answer's
            // questionId, so every enabled answer must refer to a question of the attempt's
            // lesson.
            val question = attempt.lesson.questions.first { it.id == answer.questionId }
            val answerImagesObj = JSONArray()
            for (answerImage in answer.answerImages) {
                val url = convertDataToDataUrl(answerImage.image)
                // Images whose encoding returned null are skipped, so this array can be shorter
                // than answerImages.
                if(url != null) answerImagesObj.put(url)
            }
            val answerObj = JSONObject()
            answerObj.put("question_id", answer.questionId)
            answerObj.put("title_placeholder", question.titlePlaceholder)
            answerObj.put("body_placeholder", question.bodyPlaceholder)
            // The enum constant's name is lowercased, so a constant named TEXT is sent as text.
            answerObj.put("answer_type", answer.answerType.name.toLowerCase())
            answerObj.put("title", answer.title)
            answerObj.put("text", answer.text)
            answerObj.put("answer_images", answerImagesObj)
            answersObj.put(answerObj)
        }
        val attemptObj = JSONObject()
        attemptObj.put("course_lang", attempt.rawCourseLang)
        attemptObj.put("course_id", attempt.courseId)
        attemptObj.put("lesson_id", attempt.lessonId)
        attemptObj.put("question_title", attempt.lesson.questionTitle)
        attemptObj.put("question_description", attempt.lesson.questionDescription)
        attemptObj.put("answers", answersObj)
        val client = OkHttpClient()
        val JSON = "application/json; charset=utf-8".toMediaType()
        // The payload is the attempt object, with the per-answer array nested under answers, sent
        // as UTF-8 JSON.
        val body = RequestBody.create(JSON, attemptObj.toString())
        return body
    }

    private fun convertDataToDataUrl(byteArray: ByteArray): String? {
        return try {
            val mimeType = "image/jpeg"
            "data:" + mimeType + ";base64," + Base64.encodeToString(byteArray, Base64.NO_WRAP)
        } catch (e: Throwable) {
            null
        }
    }

}
