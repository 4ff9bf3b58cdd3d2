/*
 * Signs in with a Telegram id_token. The trimmed token is wrapped in a JSON body and verified off
 * the main thread, and a success goes to signIn tagged "Telegram", where the other login paths
 * pass null.
 */
package app.auth

import android.util.Log
import app.api.AuthError
import app.api.AuthSuccess
import app.api.telegramVerifyRequest as TelegramVerifyRequest
import app.model.TelegramUser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Login per Telegram-ID-Token.
 */
internal suspend fun AuthManager.LoginWithTelegramCoroutine(idToken: String): Pair<TelegramUser?, String?> {
    return try {
        val cleanToken = idToken.trim()
        if (cleanToken.isEmpty()) return Pair(null, "Empty Telegram id_token")

        // The body is a single-field JSON object, e.g. {"id_token":"abc"}, built here and passed
        // to the request as a string.
        val body = JSONObject().put("id_token", cleanToken).toString()
        val authResult = withContext(Dispatchers.IO) {
            TelegramVerifyRequest(body)
        }
        val user = when (authResult) {
            is AuthSuccess -> signIn(authResult.result, "Telegram")
            is AuthError -> return Pair(null, authResult.message)
        }
        Pair(user, null)
    } catch (e: Exception) {
        Log.e("AuthManager", "Telegram id_token login error", e)
        Pair(null, e.message ?: "Telegram login error")
    }
}
