/*
 * Declares login and current-user calls, each answering with a JSON response or a list of error
 * maps.
 */
package jp.co.lanlenix.drill.service

import jp.co.lanlenix.drill.model.Session
import org.json.JSONObject

interface SessionService {
    fun login(session: Session?, email: String, password: String, success: (response: JSONObject) -> Unit, failure: (errors: List<Map<String, String>>) -> Unit)
    fun getCurrentUser(session: Session?, success: (response: JSONObject) -> Unit, failure: (errors: List<Map<String, String>>) -> Unit)
}
