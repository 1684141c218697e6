/*
 * Records screen views and named events, each with optional string details.
 */
package jp.co.lanlenix.drill.service

interface FirebaseService {

    fun trackScreen(screenName: String, className: String?)

    fun trackEvent(eventName: String, eventParams: Map<String, String>?)
}
