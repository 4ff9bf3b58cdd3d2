/*
 * Turns an existing token into a signed-in session by checking the trimmed token through the
 * repository and passing the result to signIn; each outcome returns as a user or as error text.
 */
package app.auth

import android.util.Log
import app.model.TelegramUser

/**
 * Übernimmt eine Sitzung aus einem vorhandenen Token.
 */
internal suspend fun AuthManager.ApplySessionCoroutine(token: String): Pair<TelegramUser?, String?> {
    return try {
        val t = token.trim()
        if (t.isEmpty()) return Pair(null, "Empty token")

        val result = repository.fetchStreamUrl(t)
            ?: return Pair(null, "Invalid token")

        val user = signIn(result, null)
        Pair(user, null)
    } catch (e: Exception) {
        Log.e("AuthManager", "applySessionFromToken error", e)
        Pair(null, e.message ?: "Token error")
    }
}
