// Stand-in for the app's API server (the calls its services make: users, sessions, payments, shares,
// conversions), kept in memory, for local runs and tests. It listens on 127.0.0.1 on a port chosen at start.
package apistandin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Base64
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

class ApiStandInServer {
    private class User(val id: Int, var userName: String, var email: String, var password: String) {
        var iconId = 0
        var iconType = ""
        var iconBytes = ByteArray(0)
    }

    private class Payment(val id: Int, val userId: Int?, val extra: JSONObject)

    private class ShareEntry(val id: Int, val userId: Int, var attempt: JSONObject)

    // An error answer: a status and the {"errors": ...} body.
    private class ApiError(val status: Int, val errors: Map<String, String>) : Exception()

    private var server: HttpServer? = null
    private val users = mutableListOf<User>()
    private val tokens = mutableMapOf<String, Int>()
    private val payments = mutableListOf<Payment>()
    private val shares = mutableMapOf<Int, ShareEntry>()
    private val conversions = mutableMapOf<String, Int>()
    private var nextId = 1

    val baseUrl: String
        get() = "http://127.0.0.1:${server!!.address.port}"

    fun start(): Int {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.createContext("/") { exchange -> handle(exchange) }
        s.start()
        server = s
        return s.address.port
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    // Read-only accessors for tests.
    @Synchronized
    fun conversionCount(name: String): Int = conversions[name] ?: 0

    @Synchronized
    fun paymentCount(): Int = payments.size

    // The attempt JSON last posted for a share, or null when there is none (or it was deleted).
    @Synchronized
    fun share(id: Long): JSONObject? = shares[id.toInt()]?.attempt

    // The user with this email in the shape GET /api/v1/self answers, or null.
    @Synchronized
    fun user(email: String): JSONObject? = users.find { it.email.equals(email, true) }?.let { userJson(it) }

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        try {
            route(exchange)
        } catch (e: ApiError) {
            val errors = JSONObject()
            for ((key, code) in e.errors) {
                errors.put(key, JSONArray().put(JSONObject().put("error", code)))
            }
            send(exchange, e.status, "application/json; charset=utf-8", JSONObject().put("errors", errors).toString().toByteArray())
        } finally {
            exchange.close()
        }
    }

    private fun route(exchange: HttpExchange) {
        val method = exchange.requestMethod
        val path = exchange.requestURI.path
        val shareId = Regex("/api/v1/shares/([^/]+)").matchEntire(path)?.groupValues?.get(1)
        when {
            method == "POST" && path == "/api/v1/users" -> signup(exchange)
            method == "POST" && path == "/oauth/token" -> login(exchange)
            method == "GET" && path == "/api/v1/self" -> sendJson(exchange, 200, userJson(currentUser(exchange)))
            method == "PATCH" && path == "/api/v1/self" -> updateSelf(exchange)
            method == "POST" && path == "/api/v1/payments" -> createPayment(exchange)
            method == "GET" && path == "/api/v1/self/payments" -> listPayments(exchange)
            method == "POST" && path == "/api/v1/shares" -> createShare(exchange)
            method == "PATCH" && shareId != null -> updateShare(exchange, shareId)
            method == "DELETE" && shareId != null -> deleteShare(exchange, shareId)
            method == "POST" && path == "/api/v1/conversions" -> createConversion(exchange)
            method == "GET" && path.startsWith("/icons/") -> icon(exchange, path.removePrefix("/icons/"))
            method == "GET" && path.startsWith("/shares/") -> sharePage(exchange, path.removePrefix("/shares/"))
            else -> throw ApiError(404, mapOf("base" to "not_found"))
        }
    }

    private fun signup(exchange: HttpExchange) {
        // The Authorization header (sent for an anonymous session) is not needed here.
        val body = readJson(exchange)
        val userName = str(body, "user_name")
        val email = str(body, "email")
        val password = str(body, "password")
        val errors = linkedMapOf<String, String>()
        if (userName.isNullOrBlank()) errors["user_name"] = "blank"
        if (email.isNullOrBlank()) errors["email"] = "blank"
        else if (users.any { it.email.equals(email, true) }) errors["email"] = "taken"
        if (password.isNullOrBlank()) errors["password"] = "blank"
        if (errors.isNotEmpty()) throw ApiError(422, errors)
        val user = User(nextId++, userName!!, email!!, password!!)
        users.add(user)
        sendJson(exchange, 201, JSONObject().put("id", user.id).put("user_name", user.userName).put("email", user.email))
    }

    private fun login(exchange: HttpExchange) {
        val body = readJson(exchange)
        if (str(body, "grant_type") != "password") throw ApiError(400, mapOf("grant_type" to "invalid"))
        val user = users.find { it.email.equals(str(body, "username"), true) && it.password == str(body, "password") }
            ?: throw ApiError(401, mapOf("base" to "login_failure"))
        val token = UUID.randomUUID().toString().replace("-", "")
        tokens[token] = user.id
        val createdAt = (System.currentTimeMillis() / 1000).toInt()
        sendJson(exchange, 200, JSONObject().put("access_token", token).put("created_at", createdAt))
    }

    private fun updateSelf(exchange: HttpExchange) {
        val user = currentUser(exchange)
        val body = readJson(exchange)
        val errors = linkedMapOf<String, String>()
        val email = str(body, "email")
        val userName = str(body, "user_name")
        val password = str(body, "password")
        val currentPassword = str(body, "current_password")
        val icon = str(body, "icon_image")
        if (email != null) {
            if (email.isBlank()) errors["email"] = "blank"
            else if (users.any { it !== user && it.email.equals(email, true) }) errors["email"] = "taken"
        }
        if (userName != null && userName.isBlank()) errors["user_name"] = "blank"
        if (password != null) {
            if (password.isBlank()) errors["password"] = "blank"
            if (currentPassword.isNullOrBlank()) errors["current_password"] = "blank"
            else if (currentPassword != user.password) errors["current_password"] = "invalid"
        }
        // A data URL: data:<image type>;base64,<bytes>
        var iconType = ""
        var iconBytes = ByteArray(0)
        if (icon != null) {
            val match = Regex("data:(image/[A-Za-z0-9.+-]+);base64,(.*)", RegexOption.DOT_MATCHES_ALL).matchEntire(icon)
            if (match != null) {
                iconType = match.groupValues[1]
                iconBytes = try {
                    Base64.getDecoder().decode(match.groupValues[2])
                } catch (e: IllegalArgumentException) {
                    ByteArray(0)
                }
            }
            if (iconBytes.isEmpty()) errors["icon_image"] = "invalid"
        }
        if (errors.isNotEmpty()) throw ApiError(422, errors)
        if (email != null) user.email = email
        if (userName != null) user.userName = userName
        if (password != null) user.password = password
        if (icon != null) {
            user.iconId = nextId++
            user.iconType = iconType
            user.iconBytes = iconBytes
        }
        sendJson(exchange, 200, userJson(user))
    }

    private fun createPayment(exchange: HttpExchange) {
        // The app sends the Bearer token only when it has a session; without one the payment is
        // kept with no user and is listed for nobody.
        val userId = if (exchange.requestHeaders.getFirst("Authorization") == null) null else currentUser(exchange).id
        val body = readJson(exchange)
        val errors = linkedMapOf<String, String>()
        for (key in listOf("product_id", "receipt_data", "platform")) {
            if (str(body, key).isNullOrBlank()) errors[key] = "blank"
        }
        val extra = body.optJSONObject("extra")
        var stored = JSONObject()
        if (extra == null) {
            errors["extra"] = "blank"
        } else {
            val type = str(extra, "type")
            val courseLang = str(extra, "course_lang")
            val courseId = int(extra, "course_id")
            val lessonId = int(extra, "lesson_id")
            if (type.isNullOrBlank()) errors["extra.type"] = "blank"
            if (courseLang.isNullOrBlank()) errors["extra.course_lang"] = "blank"
            if (courseId == null) errors["extra.course_id"] = if (str(extra, "course_id").isNullOrBlank()) "blank" else "invalid"
            if (lessonId == null) errors["extra.lesson_id"] = if (str(extra, "lesson_id").isNullOrBlank()) "blank" else "invalid"
            stored = JSONObject().put("type", type).put("course_lang", courseLang)
                .put("course_id", courseId).put("lesson_id", lessonId)
        }
        if (errors.isNotEmpty()) throw ApiError(422, errors)
        val payment = Payment(nextId++, userId, stored)
        payments.add(payment)
        sendJson(exchange, 201, JSONObject().put("id", payment.id).put("extra", payment.extra))
    }

    private fun listPayments(exchange: HttpExchange) {
        val user = currentUser(exchange)
        val list = JSONArray()
        for (payment in payments.filter { it.userId == user.id }) {
            list.put(JSONObject().put("id", payment.id).put("extra", payment.extra))
        }
        sendJson(exchange, 200, JSONObject().put("payments", list))
    }

    private fun createShare(exchange: HttpExchange) {
        val user = currentUser(exchange)
        val attempt = readAttempt(exchange)
        val share = ShareEntry(nextId++, user.id, attempt)
        shares[share.id] = share
        sendJson(exchange, 201, shareJson(share))
    }

    private fun updateShare(exchange: HttpExchange, id: String) {
        val share = ownShare(exchange, id)
        share.attempt = readAttempt(exchange)
        sendJson(exchange, 200, shareJson(share))
    }

    private fun deleteShare(exchange: HttpExchange, id: String) {
        val share = ownShare(exchange, id)
        shares.remove(share.id)
        sendJson(exchange, 200, JSONObject())
    }

    private fun createConversion(exchange: HttpExchange) {
        val body = readJson(exchange)
        val name = str(body, "name")
        val errors = linkedMapOf<String, String>()
        if (name.isNullOrBlank()) errors["name"] = "blank"
        if (int(body, "value") == null) errors["value"] = "invalid"
        if (str(body, "source").isNullOrBlank()) errors["source"] = "blank"
        if (errors.isNotEmpty()) throw ApiError(422, errors)
        conversions[name!!] = (conversions[name] ?: 0) + 1
        sendJson(exchange, 201, JSONObject().put("name", name).put("count", conversions[name]))
    }

    private fun icon(exchange: HttpExchange, file: String) {
        val user = users.find { it.iconId != 0 && iconFile(it) == file } ?: throw ApiError(404, mapOf("base" to "not_found"))
        send(exchange, 200, user.iconType, user.iconBytes)
    }

    private fun sharePage(exchange: HttpExchange, id: String) {
        val share = shares[id.toIntOrNull()]
        if (share == null) {
            send(exchange, 404, "text/html; charset=utf-8", "<!DOCTYPE html><html><body><h1>Not found</h1></body></html>".toByteArray())
            return
        }
        val attempt = share.attempt
        val html = StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
        html.append(esc(str(attempt, "question_title") ?: "")).append("</title></head><body>")
        html.append("<h1>").append(esc(str(attempt, "question_title") ?: "")).append("</h1>")
        html.append("<p>").append(esc(str(attempt, "question_description") ?: "")).append("</p>")
        val answers = attempt.getJSONArray("answers")
        for (i in 0 until answers.length()) {
            val answer = answers.getJSONObject(i)
            val title = str(answer, "title")
            val text = str(answer, "text")
            html.append("<section class=\"").append(esc(str(answer, "answer_type") ?: "")).append("\">")
            html.append("<h2>").append(esc(if (title.isNullOrBlank()) str(answer, "title_placeholder") ?: "" else title)).append("</h2>")
            html.append("<p>").append(esc(if (text.isNullOrBlank()) str(answer, "body_placeholder") ?: "" else text)).append("</p>")
            val images = answer.optJSONArray("answer_images") ?: JSONArray()
            for (j in 0 until images.length()) {
                html.append("<img src=\"").append(esc(images.getString(j))).append("\">")
            }
            html.append("</section>")
        }
        html.append("</body></html>")
        send(exchange, 200, "text/html; charset=utf-8", html.toString().toByteArray())
    }

    // The user the Bearer token belongs to; 401 when there is none.
    private fun currentUser(exchange: HttpExchange): User {
        val header = exchange.requestHeaders.getFirst("Authorization") ?: ""
        val userId = tokens[header.removePrefix("Bearer ").trim()]
        return users.find { it.id == userId } ?: throw ApiError(401, mapOf("base" to "unauthorized"))
    }

    private fun ownShare(exchange: HttpExchange, id: String): ShareEntry {
        val user = currentUser(exchange)
        val share = shares[id.toIntOrNull()] ?: throw ApiError(404, mapOf("base" to "not_found"))
        if (share.userId != user.id) throw ApiError(403, mapOf("base" to "unauthorized"))
        return share
    }

    // The attempt JSON built by the app's buildAttemptParams.
    private fun readAttempt(exchange: HttpExchange): JSONObject {
        val body = readJson(exchange)
        val errors = linkedMapOf<String, String>()
        if (str(body, "course_lang").isNullOrBlank()) errors["course_lang"] = "blank"
        if (int(body, "course_id") == null) errors["course_id"] = "invalid"
        if (int(body, "lesson_id") == null) errors["lesson_id"] = "invalid"
        val answers = body.optJSONArray("answers")
        if (answers == null) {
            errors["answers"] = "blank"
        } else {
            for (i in 0 until answers.length()) {
                val answer = answers.optJSONObject(i)
                if (answer == null || int(answer, "question_id") == null) errors["answers"] = "invalid"
            }
        }
        if (errors.isNotEmpty()) throw ApiError(422, errors)
        return body
    }

    private fun readJson(exchange: HttpExchange): JSONObject {
        val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        return try {
            JSONObject(text)
        } catch (e: Exception) {
            throw ApiError(400, mapOf("base" to "invalid"))
        }
    }

    private fun userJson(user: User): JSONObject {
        val json = JSONObject().put("id", user.id).put("user_name", user.userName).put("email", user.email)
        // Without an icon the key is sent as null, as the app reads it with get().
        json.put("icon_image", if (user.iconId != 0) "$baseUrl/icons/${iconFile(user)}" else JSONObject.NULL)
        return json
    }

    private fun iconFile(user: User): String = "${user.iconId}.${user.iconType.substringAfter("/")}"

    private fun shareJson(share: ShareEntry): JSONObject =
        JSONObject().put("share", JSONObject().put("id", share.id).put("url", "$baseUrl/shares/${share.id}"))

    // A value as a string, or null when missing or JSON null.
    private fun str(json: JSONObject, key: String): String? {
        val value = json.opt(key)
        return if (value == null || value == JSONObject.NULL) null else value.toString()
    }

    // A whole number sent as a number or as a numeric string, or null.
    private fun int(json: JSONObject, key: String): Int? =
        when (val value = json.opt(key)) {
            is Int -> value
            is Long -> if (value in Int.MIN_VALUE..Int.MAX_VALUE) value.toInt() else null
            is String -> value.trim().toIntOrNull()
            else -> null
        }

    private fun esc(text: String): String = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        .replace("\"", "&quot;").replace("\n", "<br>")

    private fun sendJson(exchange: HttpExchange, status: Int, json: JSONObject) =
        send(exchange, status, "application/json; charset=utf-8", json.toString().toByteArray())

    private fun send(exchange: HttpExchange, status: Int, contentType: String, bytes: ByteArray) {
        exchange.responseHeaders.set("Content-Type", contentType)
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }
}

fun main() {
    val server = ApiStandInServer()
    server.start()
    println(server.baseUrl)
    Thread.currentThread().join()
}
