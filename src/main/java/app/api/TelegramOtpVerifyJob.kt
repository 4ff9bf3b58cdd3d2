/*
 * Signs in with a Telegram phone code: posts the phone, the code and the request id that the code
 * request returned to auth/telegram-otp/verify and turns the reply into an AuthResult (see
 * signInReply in GoogleAuthVerifyJob.kt).
 */
package app.api

import android.util.Log
import org.json.JSONObject

class TelegramOtpVerifyJob(
    private val phone: String,
    private val code: String,
    private val requestId: String
) {
    suspend fun run(): AuthResult {
        val body = JSONObject()
            .put("phone", phone)
            .put("code", code)
            .put("request_id", requestId)
            .toString()
        return try {
            val (statusCode, raw) = postJson("/api/auth/telegram-otp/verify", body, null)
            signInReply(statusCode, raw)
        } catch (e: Exception) {
            Log.e("APIService", "❌ Telegram OTP verify error", e)
            AuthError(e.message ?: "Connection error")
        }
    }
}
