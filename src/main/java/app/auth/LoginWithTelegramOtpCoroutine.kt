/*
 * Completes a Telegram code login: phone, code and request_id are trimmed and verified off the
 * main thread, and a success is handed to signIn. A missing field, a verification error or an
 * exception yields a null user with a message.
 */
package app.auth

import android.util.Log
import app.api.AuthError
import app.api.AuthSuccess
import app.api.TelegramOtpVerifyJob
import app.model.TelegramUser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Login per Telegram-Code (Telefon, Code und request_id).
 */
internal suspend fun AuthManager.LoginWithTelegramOtpCoroutine(
    phone: String,
    code: String,
    requestId: String
): Pair<TelegramUser?, String?> {
    return try {
        val p = phone.trim()
        val c = code.trim()
        val r = requestId.trim()
        // All three values must be non-blank after trimming; a blank one stops before any network
        // call.
        if (p.isBlank() || c.isBlank() || r.isBlank()) {
            return Pair(null, "Phone, code and request_id are required")
        }
        val authResult = withContext(Dispatchers.IO) {
            TelegramOtpVerifyJob(p, c, r).run()
        }
        val user = when (authResult) {
            is AuthSuccess -> signIn(authResult.result, null)
            is AuthError -> return Pair(null, authResult.message)
        }
        Pair(user, null)
    } catch (e: Exception) {
        Log.e("AuthManager", "loginWithTelegramOTP error", e)
        Pair(null, e.message ?: "Telegram login error")
    }
}
