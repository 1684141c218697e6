/*
 * Posts a conversion event as JSON to the configured API and logs the outcome. track builds the
 * body and sends it asynchronously with OkHttp. The callbacks switch to the main thread only to
 * print the result.
 */
package jp.co.lanlenix.drill.service

import android.os.Handler
import android.os.Looper

import java.io.IOException

import jp.co.lanlenix.drill.config.EnvironmentConfigManager

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import org.json.JSONObject

class DefaultConversionService: ConversionService {

    /**
     * Read once when the service is constructed, so every request from this instance uses the same
     * base.
     */
    private val baseUrl = EnvironmentConfigManager().config.apiBase

    override fun track(name: String, value: Int) {
        val json = JSONObject().apply {
            put("name", name)
            put("value", value)
            put("source", "drill-android")
        }

        OkHttpClient().newCall(
            Request.Builder()
                .url("$baseUrl/api/v1/conversions")
                .post(RequestBody.create("application/json; charset=utf-8".toMediaType(), json.toString()))
                .build()
        ).enqueue(object: Callback {

            // OkHttp runs these callbacks on a worker thread, and this handler moves the logging
            // onto the main thread.
            val mainHandler = Handler(Looper.getMainLooper())

            override fun onFailure(call: Call, e: IOException) {
                this.mainHandler.post {
                    println("onFailure")
                    e.printStackTrace()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    // The body is read and thrown away, and use closes the response when the block
                    // ends.
                    response.body!!.string()
                    this.mainHandler.post {
                        if (response.isSuccessful) {
                            println("conversion success")
                        } else {
                            println("conversion failure")
                        }
                    }
                }
            }
        })
    }
}
