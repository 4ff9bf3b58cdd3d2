/*
 * Signs in with a Google ID token: posts it to auth/google/verify (beside the e-mail-code verify
 * call) and turns the reply into an AuthResult the same way EmailOtpVerify does: a 200 reply with
 * status "success" gives the token, e-mail and premium flag; anything else gives the error text.
 */
package app.api

import android.util.Log
import org.json.JSONObject

class GoogleAuthVerifyJob(private val idToken: String) {
    suspend fun run(): AuthResult {
        val body = JSONObject().put("id_token", idToken).toString()
        return try {
            val (statusCode, raw) = postJson("/api/auth/google/verify", body, null)
            signInReply(statusCode, raw)
        } catch (e: Exception) {
            Log.e("APIService", "❌ Google auth verify error", e)
            AuthError(e.message ?: "Connection error")
        }
    }
}

/**
 * The AuthResult of a sign-in reply: 200 with status "success" gives the LoginResult (token,
 * email, is_premium); otherwise the "error" text, the raw body or "HTTP n".
 */
internal fun signInReply(statusCode: Int, raw: String?): AuthResult {
    val resp = raw ?: ""
    if (statusCode == 200) {
        val obj = JSONObject(resp)
        return if (obj.optString("status") == "success") AuthSuccess(
            AuthUser(
                token = obj.optString("token"),
                email = obj.optString("email"),
                isPremium = obj.optBoolean("is_premium", false)
            )
        ) else AuthError(obj.optString("error", "Unknown response"))
    }
    val msg = try {
        JSONObject(resp).optString("error", resp)
    } catch (_: Exception) {
        resp
    }
    return AuthError(msg.ifEmpty { "HTTP $statusCode" })
}
