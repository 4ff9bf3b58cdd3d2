/*
 * Signs in with a Google ID token: the trimmed token is verified on the IO dispatcher and a
 * success goes to signIn with a null second argument; empty input, verification errors and
 * exceptions return a null user with a message.
 */
package app.auth

import android.util.Log
import app.api.AuthError
import app.api.AuthSuccess
import app.api.GoogleAuthVerifyJob
import app.model.TelegramUser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Login per Google-ID-Token.
 */
internal suspend fun AuthManager.LoginWithGoogleCoroutine(idToken: String): Pair<TelegramUser?, String?> {
    return try {
        val cleanToken = idToken.trim()
        if (cleanToken.isEmpty()) return Pair(null, "Empty Google token")

        val authResult = withContext(Dispatchers.IO) {
            GoogleAuthVerifyJob(cleanToken).run()
        }
        // The AuthError branch returns early, so only a success reaches the final pair.
        val user = when (authResult) {
            is AuthSuccess -> signIn(authResult.result, null)
            is AuthError -> return Pair(null, authResult.message)
        }
        Pair(user, null)
    } catch (e: Exception) {
        Log.e("AuthManager", "Google login error", e)
        Pair(null, e.message ?: "Google login error")
    }
}
