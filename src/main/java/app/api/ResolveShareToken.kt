/*
 * Resolves the token of a shared-stream link (switchcamapp://stream?token=…) on the server:
 * GET share/resolve on the share host, beside share/for-device and share/create, answers the
 * shared device's id and display name. Returns null when the token is unknown or the call fails.
 * Blocking; the caller runs it on the IO dispatcher.
 */
package app.api

import java.io.IOException
import java.net.URLEncoder
import okhttp3.Request
import org.json.JSONException
import org.json.JSONObject

class ResolveShareToken(private val token: String) {
    fun invoke(): StreamLookupResult? {
        val request = Request.Builder()
            .url("https://service.example/api/share/resolve?token=" + URLEncoder.encode(token.trim(), "UTF-8"))
            .header("Accept", "application/json")
            .build()
        return try {
            ApiService.lazyClient.value.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return null
                val json = JSONObject(response.body?.string().orEmpty())
                val deviceId = json.optString("deviceId", "").trim()
                if (deviceId.isEmpty()) {
                    null
                } else {
                    StreamLookupResult(deviceId, json.optString("displayName", "").trim().ifEmpty { deviceId })
                }
            }
        } catch (_: IOException) {
            null
        } catch (_: JSONException) {
            null
        }
    }
}
