/*
 * Declares signup and profile update, each answering with a JSON response or a list of error maps.
 */
package jp.co.lanlenix.drill.service

import jp.co.lanlenix.drill.model.Session
import org.json.JSONObject

interface UserService {
    fun signup(session: Session?, userName: String, email: String, password: String, success: (response: JSONObject) -> Unit, failure: (errors: List<Map<String, String>>) -> Unit)
    /**
     * Every profile field here is nullable, while signup requires its name, email and password.
     */
    fun updateProfile(session: Session?, userName: String?, email: String?, password: String?, newPassword: String?, iconImage: String?, success: (response: JSONObject) -> Unit, failure: (errors: List<Map<String, String>>) -> Unit)
}
