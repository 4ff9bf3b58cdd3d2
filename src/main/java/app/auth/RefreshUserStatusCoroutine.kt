/*
 * Reconciles the locally stored account with the server's auth/me answer and reports the outcome
 * as a ConnectionStatus. The stored token and local account are read first, the server view is
 * fetched on the IO dispatcher, and the result is dropped if the token changed meanwhile. An
 * unauthorized answer clears the session, while a success may rewrite the reserved stream name in
 * device_prefs and the user fields in prefs.
 */
package app.auth

import android.content.Context
import android.util.Log
import app.api.AuthMeRequest
import app.api.AuthMeSuccess
import app.api.HttpErrorResult
import app.api.Unauthorized
import app.model.AccountTier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Gleicht Tarif, E-Mail und reservierten Stream-Namen mit dem Server ab.
 */
internal suspend fun AuthManager.RefreshUserStatusCoroutine(): ConnectionStatus {
    return try {
        val bearer = prefs.getString("token", null)?.trim().orEmpty()
        if (bearer.isEmpty()) return ConnectionStatus.NO_SESSION

        // If syncAccount returns no local account, this also counts as no session, and no request
        // is sent.
        val me = syncAccount() ?: return ConnectionStatus.NO_SESSION

        val request = withContext(Dispatchers.IO) {
            AuthMeRequest(bearer).run()
        }
        // Token hat sich während der Anfrage geändert: Ergebnis verwerfen
        val tokenNow = getToken()?.trim().orEmpty()
        // Compared with the token read before the request, so a sign-out or new login during the
        // call is not overwritten by stale data.
        if (tokenNow != bearer) return ConnectionStatus.NO_SESSION

        when (request) {
            is Unauthorized -> {
                Log.w("AuthManager", "Session expired on server — clearing local auth")
                clearSession()
                ConnectionStatus.SESSION_EXPIRED
            }
            is HttpErrorResult -> {
                Log.w("AuthManager", "auth/me error: ${request.httpCode} ${request.message}")
                ConnectionStatus.ERROR
            }
            is AuthMeSuccess -> {
                val auth = request.result
                val devicePrefs = context.getSharedPreferences("device_prefs", Context.MODE_PRIVATE)
                val previousReservedName = devicePrefs.getString("premium_stream_name", null)

                // A premium account must come with a reserved name; otherwise nothing is stored
                // and ERROR is returned.
                if (auth.isPremium && !auth.hasReservedStreamName) {
                    return ConnectionStatus.ERROR
                }
                if (auth.isPremium) {
                    devicePrefs.edit()
                        .putString("premium_stream_name", auth.reservedStreamName)
                        .apply()
                }

                // SharedPreferences.apply updates memory at once, so this reread sees the new
                // name: a previous "cam1" and a server "cam2" give true, while LITE accounts never
                // write here and give false.
                val streamNameChanged =
                    previousReservedName != devicePrefs.getString("premium_stream_name", null)
                val newTier = if (auth.isPremium) AccountTier.PREMIUM else AccountTier.LITE
                val newEmail = auth.email.trim()
                // Telegram-Nutzer ohne echte E-Mail: gespeicherten Benutzernamen behalten
                val isTelegramFake = newEmail.endsWith("@telegram.local", ignoreCase = true)
                val newUsername = when {
                    isTelegramFake -> me.username
                    newEmail.isEmpty() -> "user"
                    newEmail.contains("@") -> newEmail.substringBefore("@")
                    else -> newEmail
                }
                val storedEmail = me.email // gespeicherte E-Mail
                val tierUnchanged = me.tier == newTier
                val emailUnchanged = storedEmail == newEmail

                // Nothing is written when tier, e-mail and stream name all match, and OK is
                // returned instead of UPDATED.
                if (tierUnchanged && emailUnchanged && !streamNameChanged) return ConnectionStatus.OK

                // An empty server e-mail keeps the stored one rather than blanking it.
                val finalEmail = if (newEmail.isEmpty()) storedEmail else newEmail

                prefs.edit().apply {
                    putString("user_id", me.id)
                    putString("username", newUsername)
                    putString("email", finalEmail)
                    putString("status", newTier.name)
                    putLong("created_at", me.createdAt)
                    putLong("last_login", me.lastLogin)
                }.apply()

                ConnectionStatus.UPDATED
            }
        }
    } catch (e: Exception) {
        Log.e("AuthManager", "refreshUserStatus error", e)
        ConnectionStatus.ERROR
    }
}
