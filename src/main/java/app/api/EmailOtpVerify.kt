/*
 * Verifies an emailed code by posting the escaped email and code, then maps the reply to
 * AuthSuccess carrying the returned token or to AuthFailure with a message. Only a 200 reply with
 * status "success" signs in.
 */
package app.api

import android.util.Log
import org.json.JSONObject

class EmailOtpVerify(private val email: String, private val code: String) {
    suspend fun run(): AuthResult {
        // Both fields use the same escaping as the request body: backslash first, then quote.
        val body = "{\"email\":\"${
            email.replace(
                "\\",
                "\\\\"
            ).replace(
                "\"",
                "\\\""
            )
        }\",\"code\":\"${
            code.replace(
                "\\",
                "\\\\"
            ).replace(
                "\"",
                "\\\""
            )
        }\"}"
        return try {
            val (statusCode, raw) = postJson(
                "/api/auth/email-otp/verify",
                body,
                null
            )
            val resp = raw ?: ""
            when (statusCode) {
                200 -> {
                    // A 200 body that is not JSON throws here and ends in the catch below with the
                    // timeout message.
                    val obj = JSONObject(resp)
                    // This reply carries no reserved stream name, so it is left null and marked as
                    // not provided, unlike AuthMeRequest, which reads it.
                    if (obj.optString("status") == "success") AuthSuccess(
                        AuthUser(
                            token = obj.optString("token"),
                            email = obj.optString("email"),
                            isPremium = obj.optBoolean("is_premium", false),
                            reservedStreamName = null,
                            reservedStreamNameProvided = false
                        )
                    ) else AuthFailure(obj.optString("error", "Unknown response"))
                }

                else -> {
                    val msg = try {
                        JSONObject(resp).optString("error", resp)
                    } catch (_: Exception) {
                        resp.ifEmpty { "HTTP $statusCode" }
                    }
                    AuthFailure(msg)
                }
            }
        } catch (e: Exception) {
            Log.e("APIService", "❌ Email OTP verify error", e)
            AuthFailure("Request timed out. Check internet and try again.")
        }
    }
}
