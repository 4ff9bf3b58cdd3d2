/*
 * Stops the stream on the Main dispatcher, stops location updates, clears the streaming flag and
 * posts the last location snapshot with sharing set to false. The post is skipped when there is no
 * snapshot. Any exception, including a failed cast of a snapshot value, is only logged, so the
 * steps after the failing one do not run.
 */
package app.api

import android.util.Log
import com.solvorio.StreamingService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Stops streaming and location updates, then posts location sharing = false.
 */
internal suspend fun StreamingService.stopBackgroundStreaming() {
    try {
        withContext(Dispatchers.Main) {
            streamingManager.stopStreamingCoroutine()
        }
        gpsService.stopLocationUpdates()
        streaming = false
        gpsService.getLocationData()?.let { snapshot ->
            apiService.postLocationShare(
                user = deviceId,
                deviceName = getStoredDeviceId(),
                lat = snapshot["latitude"] as Double,
                lon = snapshot["longitude"] as Double,
                acc = snapshot["accuracy"] as Float,
                ts = snapshot["timestamp"] as Long,
                provider = snapshot["provider"] as String,
                sharing = false,
                token = getStoredToken(),
            )
        }
    } catch (e: Exception) {
        Log.e("StreamingService", "❌ Error stopping background streaming", e)
    }
}
