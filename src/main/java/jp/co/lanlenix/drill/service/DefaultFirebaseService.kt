/*
 * Sends screen views and events to Firebase Analytics, using MainActivity.instance as the context
 * for each call.
 */
package jp.co.lanlenix.drill.service

import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

import jp.co.lanlenix.drill.MainActivity

class DefaultFirebaseService : FirebaseService {
    override fun trackScreen(screenName: String, className: String?) {
        val activity = MainActivity.instance
        val analytics = FirebaseAnalytics.getInstance(activity)
        println(screenName)
        analytics.setCurrentScreen(
            activity, screenName, className
        )
    }

    override fun trackEvent(eventName: String, eventParams: Map<String, String>?) {
        val bundle = Bundle().apply {
            // A null map logs the event with an empty bundle, and every parameter is sent as a
            // string value.
            eventParams?.forEach {
                putString(it.key, it.value)
            }
        }
        FirebaseAnalytics.getInstance(MainActivity.instance).logEvent(eventName, bundle)
    }
}
