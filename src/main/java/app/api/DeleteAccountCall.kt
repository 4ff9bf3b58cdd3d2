/*
 * Posts an empty JSON body with the trimmed token to the delete-account endpoint and turns the
 * reply into a success flag plus an error message that is null on success.
 */
package app.api

import android.util.Log
import org.json.JSONObject

internal class DeleteAccountCall(private val token: String) {
    suspend fun run(): Pair<Boolean, String?> {
        return try {
            val (code, body) = postJson(
                "/api/auth/delete-account",
                "{}",
                token.trim()
            )
            when (code) {
                200 -> {
                    val obj = JSONObject(body ?: "")
                    when {
                        obj.optString("status") == "success" && obj.optBoolean("deleted", false) ->
                            Pair(true, null)

                        // Status "success" is enough on its own, so
                        // {"status":"success","deleted":false} still yields (true, null).
                        obj.optString("status") == "success" ->
                            Pair(true, null)

                        else ->
                            Pair(false, obj.optString("error", "Unknown response"))
                    }
                }

                else -> {
                    // For non-200 replies the JSON error field comes first, then the raw body; an
                    // empty non-JSON body becomes e.g. "HTTP 500".
                    val errMsg = try {
                        JSONObject(body ?: "").optString("error", body ?: "")
                    } catch (_: Exception) {
                        (body ?: "").ifEmpty { "HTTP $code" }
                    }
                    Pair(false, errMsg)
                }
            }
        } catch (e: Exception) {
            // This also catches a JSONException from an unparseable 200 body and reports its
            // message.
            Log.e("APIService", "❌ authDeleteAccount error", e)
            Pair(false, e.message ?: "Connection error")
        }
    }
}
