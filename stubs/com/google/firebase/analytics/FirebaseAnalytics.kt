// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Firebase Analytics), which is not
// served and would send to Google's servers. It only writes each call, with its parameters, to the
// log (tag "FirebaseAnalytics") and to standard output, so a run shows what was tracked; it keeps
// nothing.
package com.google.firebase.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {

    fun setAnalyticsCollectionEnabled(enabled: Boolean) {
        write("collection enabled: $enabled")
    }

    fun setCurrentScreen(activity: Activity, screenName: String?, screenClassOverride: String?) {
        write("screen: $screenName (class: ${screenClassOverride ?: activity.javaClass.simpleName})")
    }

    fun logEvent(name: String, params: Bundle?) {
        @Suppress("DEPRECATION")
        val text = params?.keySet()?.sorted()?.joinToString(", ") { "$it=${params.get(it)}" } ?: ""
        write("event: $name {$text}")
    }

    private fun write(message: String) {
        Log.i(TAG, message)
        println("$TAG: $message")
    }

    companion object {
        private const val TAG = "FirebaseAnalytics"

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = FirebaseAnalytics()
    }
}
