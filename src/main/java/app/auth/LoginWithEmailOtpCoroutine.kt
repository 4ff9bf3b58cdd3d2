/*
 * Signs in with an e-mail one-time code. The input is normalised and verified off the main thread,
 * and a success is handed to signIn. Failures and exceptions become error text in the second slot
 * of the pair.
 */
package app.auth

import android.util.Log
import app.api.AuthError
import app.api.AuthSuccess
import app.api.EmailOtpVerify
import app.model.TelegramUser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Login per E-Mail-Code.
 */
internal suspend fun AuthManager.LoginWithEmailOtpCoroutine(email: String, code: String): Pair<TelegramUser?, String?> {
    return try {
        val cleanEmail = email.trim().lowercase()
        val cleanCode = code.trim()
        if (cleanEmail.isBlank() || cleanCode.isBlank()) {
            return Pair(null, "Email and code are required")
        }
        val authResult = withContext(Dispatchers.IO) {
            EmailOtpVerify(cleanEmail, cleanCode).run()
        }
        val user = when (authResult) {
            is AuthSuccess -> signIn(authResult.result, null)
            is AuthError -> return Pair(null, authResult.message)
        }
        Pair(user, null)
    } catch (e: Exception) {
        Log.e("AuthManager", "loginWithEmailOTP error", e)
        Pair(null, e.message ?: "Login failed")
    }
}
