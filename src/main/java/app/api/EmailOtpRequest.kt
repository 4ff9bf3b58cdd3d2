/*
 * Asks for an email one-time code by posting the escaped email with no token; any 2xx reply counts
 * as success, and otherwise an error message is taken from the reply.
 */
package app.api

import android.util.Log
import org.json.JSONObject

class EmailOtpRequest(private val email: String) {
    suspend fun run(): Pair<Boolean, String?> {
        // Backslashes are escaped before quotes so the backslashes added for quotes are not
        // doubled: a"b becomes {"email":"a\"b"}.
        val body = "{\"email\":\"${
            email.replace(
                "\\",
                "\\\\"
            ).replace(
                "\"",
                "\\\""
            )
        }\"}"
        return try {
            val (code, text) = postJson(
                "/api/auth/email-otp/request",
                body,
                null
            )
            if (code in 200..299) {
                Pair(true, null)
            } else {
                val err = try {
                    JSONObject(text ?: "").optString("error", text ?: "")
                } catch (_: Exception) {
                    (text ?: "").ifEmpty { "HTTP $code" }
                }
                Pair(false, err)
            }
        } catch (e: Exception) {
            Log.e("APIService", "❌ Email OTP request error", e)
            // Every exception maps to this one message, whatever its cause.
            Pair(false, "Request timed out. Check internet and try again.")
        }
    }
}
