/*
 * Looks up the signed-in user with a bearer-token GET and maps the reply to one of four outcomes.
 * These are AuthMeSuccess with the user, Sentinel for 401, HttpErrorResult with the status and
 * message for other codes, or HttpErrorResult with code 0 when the request or parsing throws.
 */
package app.api

import android.util.Log
import app.api.ShareIdle.INSTANCE as Sentinel
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

class AuthMeRequest(private val token: String) {
    suspend fun run(): Outcome {
        return try {
            val connection = (URL("https://backend.example/api/auth/me").openConnection() as HttpURLConnection)
                .apply {
                    requestMethod = "GET"
                    setRequestProperty("Accept", "application/json")
                    setRequestProperty("Authorization", "Bearer $token")
                    connectTimeout = 10000
                    readTimeout = 10000
                }
            connection.connect()

            val statusCode = connection.responseCode
            // Non-200 bodies come from errorStream, which can be null; the ?. chain with orEmpty
            // then gives an empty body.
            val stream = if (statusCode == HttpURLConnection.HTTP_OK) connection.inputStream else connection.errorStream
            val body = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()

            if (statusCode != HttpURLConnection.HTTP_OK) {
                if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    Sentinel
                } else {
                    // An error field that is missing, empty or unparseable falls back to e.g.
                    // "HTTP 503".
                    val err = try {
                        JSONObject(body).optString("error", "")
                    } catch (_: Throwable) {
                        null
                    }.orEmpty().ifEmpty { "HTTP $statusCode" }
                    Log.w("APIService", "⚠️ Auth me failed: $statusCode $err")
                    HttpErrorResult(statusCode, err)
                }
            } else {
                val obj = JSONObject(body)
                // A JSON null or missing key gives null, and a blank name such as "  " trims to
                // empty and also gives null. reservedStreamNameProvided only reports whether the
                // key exists, so {"reservedStreamName":null} gives null with provided true.
                val reserved = if (obj.isNull("reservedStreamName")) {
                    null
                } else {
                    obj.optString("reservedStreamName").trim().takeIf { it.isNotEmpty() }
                }
                // The token is the one that was sent, not one read from the reply.
                AuthMeSuccess(
                    AuthUser(
                        token = token,
                        email = obj.optString("email"),
                        isPremium = obj.optBoolean("is_premium", false),
                        reservedStreamName = reserved,
                        reservedStreamNameProvided = obj.has("reservedStreamName")
                    )
                )
            }
        } catch (e: Exception) {
            Log.e("APIService", "❌ authGetMe error", e)
            HttpErrorResult(0, e.message ?: "Connection error")
        }
    }
}
