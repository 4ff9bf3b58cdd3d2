/*
 * Client for the stream server's session API (stream-api). It carries what the session request
 * bodies in app.rtmp use: the Gson instance for the JSON bodies and replies, the JSON media type
 * and the app's shared HTTP client, and turns an error reply into a readable message.
 */
package app.client

import app.api.ApiService
import com.google.gson.Gson
import com.google.gson.JsonObject
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient

class StreamClient {
    @JvmField val json: Gson = Gson()
    @JvmField val mediaType: MediaType = "application/json; charset=utf-8".toMediaType()
    @JvmField val httpClient: OkHttpClient = ApiService.lazyClient.value

    companion object {
        /**
         * The reply's "error" (or "message") text when the body is a JSON object, else the raw
         * body; both prefixed with the HTTP status, e.g. "Stream server error 503: busy".
         */
        @JvmStatic
        fun errorMessage(client: StreamClient, code: Int, body: String): String {
            val detail = try {
                val obj = client.json.fromJson(body, JsonObject::class.java)
                (obj?.get("error") ?: obj?.get("message"))?.takeIf { it.isJsonPrimitive }?.asString
            } catch (e: Exception) {
                null
            } ?: body.trim()
            return if (detail.isEmpty()) "Stream server error $code" else "Stream server error $code: $detail"
        }
    }
}
