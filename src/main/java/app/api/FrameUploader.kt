/*
 * Uploads one JPEG frame of the background streamer to the stream server (the stream-api frame
 * call: POST the image with the device id, the frame number and, when known, the last location),
 * then frees the streamer for the next frame.
 */
package app.api

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.net.URLEncoder
import kotlin.coroutines.Continuation

class FrameUploader(
    private val owner: SimpleCameraStreamer,
    private val bytes: ByteArray,
    private val frameNo: Int,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val location = owner.stateListener?.lastLocation
            val url = StringBuilder("https://stream.example/stream-api/api/stream/frame?deviceId=")
                .append(URLEncoder.encode(owner.service.deviceId, "UTF-8"))
                .append("&frame=").append(frameNo)
            if (location != null) url.append("&lat=").append(location.latitude).append("&lon=").append(location.longitude)
            val request = Request.Builder()
                .url(url.toString())
                .post(bytes.toRequestBody("image/jpeg".toMediaType()))
                .build()
            ApiService.lazyClient.value.newCall(request).execute().use { response ->
                if (!response.isSuccessful) Log.w("SimpleCameraStreamer", "⚠️ Frame $frameNo upload failed: HTTP ${response.code}")
            }
        } catch (e: Exception) {
            Log.e("SimpleCameraStreamer", "❌ Frame $frameNo upload error", e)
        } finally {
            owner.closing.set(false)
        }
    }
}
