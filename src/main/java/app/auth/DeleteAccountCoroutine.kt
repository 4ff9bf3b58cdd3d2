/*
 * Deletes the signed-in account on the server with the stored bearer token and clears the local
 * session only when the server reports success; the server's message is passed back either way.
 */
package app.auth

import android.util.Log
import app.api.DeleteAccountCall
import com.solvorio.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Löscht das Konto des angemeldeten Nutzers und beendet bei Erfolg die lokale Sitzung.
 */
internal suspend fun AuthManager.DeleteAccountCoroutine(): Pair<Boolean, String?> {
    return try {
        val bearer = prefs.getString("token", null)?.trim().orEmpty()
        if (bearer.isEmpty()) {
            return Pair(false, context.getString(R.string.profile_delete_not_signed_in))
        }
        val result = withContext(Dispatchers.IO) {
            DeleteAccountCall(bearer).run()
        }
        val ok = result.first
        if (ok) {
            // Clearing happens only after success, so a failed deletion leaves the user signed in.
            clearSession()
        }
        Pair(ok, result.second)
    } catch (e: Exception) {
        Log.e("AuthManager", "deleteAccount error", e)
        Pair(false, e.message ?: "Delete failed")
    }
}
