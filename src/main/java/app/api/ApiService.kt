/*
 * The app's REST client. Each member is a suspend function that runs its request on the IO
 * dispatcher. Most members run an existing request body from this package (ActiveStreamsFetcher,
 * FetchMapDevicesSnapshot, FetchTopStream, AppVersionFetcher, FetchShareUrl, CreateShareCall,
 * FetchMyChannel, EmailOtpRequest, AuthMeRequest, LoginRequest for postJson, and the stream-api
 * session call CreateSessionRequest for startPublishing); the others post or get JSON against the
 * plainest endpoint beside the existing ones on https://service.example (Telegram code request,
 * location share, viewer PIN, stream registration, favourite-audience count). The companion holds
 * the shared OkHttp client (ConfigProvider kind 0), lazyClient, and the viewer-count reader
 * parseViewers.
 */
package app.api

import android.content.Context
import android.util.Log
import app.client.StreamClient
import app.map.MapDevicesSnapshot
import app.rtmp.CreateSessionRequest
import app.rtmp.StreamPublishSession
import app.map.MapStreamPoint
import app.rtmp.SessionHeartbeatRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import java.net.URLEncoder
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class ApiService {

    companion object {
        /** The API client, built once by ConfigProvider kind 0. */
        @JvmField
        val lazyClient: Lazy<OkHttpClient> = lazy { ConfigProvider(0).invoke() as OkHttpClient }

        /**
         * Reads a stream's viewer count from "viewers" or "viewerCount". The second value tells
         * whether either field was present, so callers know the count came with the reply.
         */
        @JvmStatic
        fun parseViewers(service: ApiService, item: JSONObject): Pair<Int, Boolean> {
            val key = when {
                item.has("viewers") && !item.isNull("viewers") -> "viewers"
                item.has("viewerCount") && !item.isNull("viewerCount") -> "viewerCount"
                else -> return Pair(0, false)
            }
            return Pair(item.optInt(key, 0).coerceAtLeast(0), true)
        }
    }

    /** Viewer-PIN state of a stream as the server reports it. */
    data class ViewerPinStatus(val enabled: Boolean)

    /** Runs one of the request bodies (a suspend lambda of this package) on the IO dispatcher. */
    private suspend fun <T> runBody(body: Any): T = withContext(Dispatchers.IO) { callBody(body, this) }

    /** Search-sheet stream list: live and past broadcasts (ActiveStreamsFetcher). */
    suspend fun getActiveStreamsList(): ActiveStreamsLoad = runBody(ActiveStreamsFetcher(this, null))

    /** Live map markers and the active count (FetchMapDevicesSnapshot). */
    suspend fun getMapDevicesSnapshot(): MapDevicesSnapshot = runBody(FetchMapDevicesSnapshot(2, null))

    /** The current top stream, or null (FetchTopStream). */
    suspend fun getTopStream(): StreamLookupResult? = runBody(FetchTopStream(2, null))

    /** The Android release the server offers, or null (AppVersionFetcher). */
    suspend fun fetchAndroidAppVersion(): AndroidAppVersionInfo? = runBody(AppVersionFetcher(2, null))

    /** The share URL of a device's stream from share/for-device ("url"), or null. */
    suspend fun getShareLinkForDevice(deviceId: String): String? {
        val (code, text) = runBody<Pair<Int, String?>>(FetchShareUrl(deviceId, null))
        if (code !in 200..299 || text.isNullOrBlank()) return null
        return try {
            JSONObject(text).optString("url", "").trim().ifEmpty { null }
        } catch (e: Exception) {
            Log.w("APIService", "⚠️ getShareLinkForDevice parse error: ${e.message}")
            null
        }
    }

    /**
     * Creates (or refreshes) the share link of a device's stream through share/create, with the
     * bearer token when there is one, and reports the outcome.
     */
    suspend fun createShareLink(
        deviceId: String,
        displayName: String?,
        description: String?,
        authToken: String?,
        isLive: Boolean,
        topics: String?
    ): ShareLinkSyncResult {
        val body = JSONObject()
            .put("deviceId", deviceId.trim())
            .put("displayName", displayName)
            .put("description", description)
            .put("isLive", isLive)
            .put("topics", topics)
            .toString()
        return try {
            val (code, text) = runBody<Pair<Int, String?>>(CreateShareCall(body, authToken ?: "", null))
            if (code in 200..299) {
                ShareLinkSyncResult(code, null, true)
            } else {
                ShareLinkSyncResult(code, errorText(text, code), false)
            }
        } catch (e: Exception) {
            Log.w("APIService", "⚠️ createShareLink error: ${e.message}")
            ShareLinkSyncResult(0, e.message ?: "Connection error", false)
        }
    }

    /** Refreshes the share link of the device's own stream once a broadcast ends. */
    suspend fun createDeviceShareLink(streamName: String): ShareLinkSyncResult =
        createShareLink(streamName, null, null, null, false, null)

    /** The signed-in author's channel link from channel/mine, or null (FetchMyChannel). */
    suspend fun fetchAuthorLink(token: String): String? =
        runBody<Pair<String?, Int>>(FetchMyChannel(token, null)).first

    /** Asks for an e-mail sign-in code (EmailOtpRequest); the message is empty on success. */
    suspend fun requestEmailOtp(email: String): Pair<Boolean, String> {
        val (ok, message) = EmailOtpRequest(email).run()
        return Pair(ok, message.orEmpty())
    }

    /**
     * Asks for a Telegram sign-in code for a phone number. Returns (ok, request id, message);
     * the request id goes with the code to the verify call.
     */
    suspend fun requestTelegramOtp(phone: String): Triple<Boolean, String?, String> {
        val body = JSONObject().put("phone", phone).toString()
        val (code, text) = postJson("/api/auth/telegram-otp/request", body, null)
        if (code !in 200..299) return Triple(false, null, errorText(text, code))
        val json = try { JSONObject(text ?: "") } catch (_: Exception) { JSONObject() }
        val requestId = json.optString("request_id", "").ifEmpty { null }
            ?: return Triple(false, null, "Invalid server response")
        return Triple(true, requestId, json.optString("message", ""))
    }

    /**
     * Turns an existing session token into the account it belongs to through auth/me; null when
     * the server does not accept the token.
     */
    suspend fun fetchStreamUrl(token: String): LoginResult? {
        val outcome = withContext(Dispatchers.IO) { AuthMeRequest(token).run() }
        return (outcome as? AuthMeSuccess)?.result
    }

    /**
     * Opens a publish session for the stream through the stream-api session call and returns the
     * RTMP URL to publish to (the session's RTMP URL with its stream key).
     */
    suspend fun startPublishing(streamName: String): PublishResult {
        val (session, error) = runBody<Pair<StreamPublishSession?, String?>>(
            CreateSessionRequest(StreamClient(), streamName, null)
        )
        val rtmpUrl = session?.rtmpUrl?.trim().orEmpty()
        if (session == null || rtmpUrl.isEmpty()) {
            return PublishResult.Error(error ?: "No publish URL")
        }
        val key = session.streamKey?.trim().orEmpty()
        val publishUrl = if (key.isEmpty() || rtmpUrl.endsWith("/$key")) rtmpUrl else "${rtmpUrl.trimEnd('/')}/$key"
        publishSession = session
        return PublishResult.Success(publishUrl)
    }

    /**
     * Reports the stream's position (and whether it is live) to location/share; the default name
     * is the device's stream id, the custom name the reserved premium name. Returns whether the
     * server took it.
     */
    suspend fun postLocationShare(
        defaultName: String,
        customName: String?,
        latitude: Double,
        longitude: Double,
        accuracy: Float,
        timestamp: Long,
        provider: String,
        isLive: Boolean,
        apiKeyOverride: String?,
        selectedUserIds: Collection<String>? = null
    ): Boolean {
        val body = JSONObject()
            .put("deviceId", defaultName)
            .put("customName", customName)
            .put("latitude", latitude)
            .put("longitude", longitude)
            .put("accuracy", accuracy.toDouble())
            .put("timestamp", timestamp)
            .put("provider", provider)
            .put("isLive", isLive)
        if (selectedUserIds != null) body.put("topics", JSONArray(selectedUserIds))
        return try {
            val (code, text) = postJson("/api/location/share", body.toString(), apiKeyOverride)
            if (code !in 200..299) Log.w("APIService", "⚠️ location share failed: ${errorText(text, code)}")
            code in 200..299
        } catch (e: Exception) {
            Log.e("APIService", "❌ postLocationShare error", e)
            false
        }
    }

    /** postLocationShare under the parameter names the background service's calls use. */
    suspend fun postLocationShare(
        user: String, deviceName: String?, lat: Double, lon: Double, acc: Float, ts: Long,
        provider: String, sharing: Boolean, token: String?
    ): Boolean = postLocationShare(user, deviceName, lat, lon, acc, ts, provider, sharing, token, null)

    /** The publish session opened by startPublishing; kept alive by sendHeartbeat, closed by endPublishing. */
    var publishSession: StreamPublishSession? = null

    /** Keeps the open publish session alive on the stream server (session heartbeat). */
    suspend fun sendHeartbeat() {
        val session = publishSession ?: return
        runBody<Any?>(SessionHeartbeatRequest(StreamClient(), session, false, null))
    }

    /** Ends the open publish session on the stream server (session end). */
    suspend fun endPublishing() {
        val session = publishSession ?: return
        publishSession = null
        runBody<Any?>(SessionHeartbeatRequest(StreamClient(), session, true, null))
    }

    /** The viewer count of a live stream as the map snapshot reports it, or null when it is not listed. */
    suspend fun fetchViewerCount(deviceId: String): Int? = try {
        (getMapDevicesSnapshot().active as? List<*>)?.filterIsInstance<MapStreamPoint>()
            ?.firstOrNull { it.deviceId == deviceId }?.viewers
    } catch (e: Exception) {
        Log.w("APIService", "⚠️ fetchViewerCount error: ${e.message}")
        null
    }

    /**
     * Sets (clear = false, with a 4-6 digit PIN) or clears the viewer PIN of a stream. Returns
     * (ok, error message).
     */
    suspend fun setViewerPin(
        deviceId: String,
        streamName: String,
        token: String,
        clear: Boolean,
        pin: String
    ): Pair<Boolean, String?> {
        val body = JSONObject()
            .put("deviceId", deviceId)
            .put("streamName", streamName)
            .put("clear", clear)
            .put("pin", pin)
            .toString()
        return try {
            val (code, text) = postJson("/api/stream/viewer-pin", body, token)
            if (code in 200..299) Pair(true, null) else Pair(false, errorText(text, code))
        } catch (e: Exception) {
            Log.e("APIService", "❌ setViewerPin error", e)
            Pair(false, e.message ?: "Connection error")
        }
    }

    /** Whether a viewer PIN is set on the device's stream. */
    suspend fun fetchViewerPinStatus(deviceId: String, token: String): Result<ViewerPinStatus> =
        withContext(Dispatchers.IO) {
            runCatching {
                val request = Request.Builder()
                    .url("https://service.example/api/stream/viewer-pin?deviceId=" + URLEncoder.encode(deviceId.trim(), "UTF-8"))
                    .get()
                    .addHeader("Accept", "application/json")
                    .addHeader("Authorization", "Bearer $token")
                    .build()
                lazyClient.value.newCall(request).execute().use { response ->
                    val text = response.body?.string().orEmpty()
                    if (!response.isSuccessful) throw IllegalStateException(errorText(text, response.code))
                    ViewerPinStatus(JSONObject(text).optBoolean("enabled", false))
                }
            }
        }

    /**
     * Registers the device's stream under its stream name for the signed-in account (the
     * stream-name call with reserve set), so that a viewer PIN can be attached to it.
     */
    suspend fun registerStream(context: Context, deviceId: String, token: String, streamName: String): Boolean {
        val body = JSONObject()
            .put("deviceId", deviceId)
            .put("streamName", streamName.trim())
            .toString()
        return try {
            postJson("/api/stream/register", body, token).first in 200..299
        } catch (e: Exception) {
            Log.e("APIService", "❌ registerStream error", e)
            false
        }
    }

    /** How many accounts keep the device's stream among their favourites, or null. */
    suspend fun fetchFavoriteAudienceCount(deviceId: String): Int? = withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder()
                .url("https://service.example/api/favorites/stats?deviceId=" + URLEncoder.encode(deviceId.trim(), "UTF-8"))
                .get()
                .addHeader("Accept", "application/json")
                .build()
            lazyClient.value.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return@use null
                val json = JSONObject(response.body?.string().orEmpty())
                if (json.has("favoriteCount")) json.optInt("favoriteCount") else null
            }
        } catch (e: Exception) {
            Log.w("APIService", "⚠️ fetchFavoriteAudienceCount error: ${e.message}")
            null
        }
    }

    /** The reply's "error" text, else the raw reply, else "HTTP n". */
    private fun errorText(text: String?, code: Int): String {
        val raw = text.orEmpty()
        val err = try { JSONObject(raw).optString("error", "") } catch (_: Exception) { "" }
        return err.ifEmpty { raw.ifBlank { "HTTP $code" } }
    }
}

/**
 * Posts a JSON body to an endpoint of https://service.example (LoginRequest), with the bearer
 * token when it is not blank, and returns (HTTP code, reply text).
 */
suspend fun postJson(endpoint: String, body: String, token: String?): Pair<Int, String?> =
    withContext(Dispatchers.IO) { callBody(LoginRequest(endpoint, body, token, null), this) }

/**
 * Runs a request body of this package, a suspend lambda taking (scope, continuation), in the
 * given scope and returns its result.
 */
@Suppress("UNCHECKED_CAST")
internal suspend fun <T> callBody(body: Any, scope: CoroutineScope): T =
    suspendCoroutineUninterceptedOrReturn { cont ->
        (body as Function2<CoroutineScope, Continuation<T>, Any?>).invoke(scope, cont)
    }
