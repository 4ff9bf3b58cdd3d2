/*
 * Hides the preview and polls until the fragment marks a restart as pending. It then updates the
 * preview orientation, restarts the camera preview if needed and starts the stream. It returns
 * false if any step fails.
 */
package app.stream

import android.util.Log
import android.view.View
import app.rtmp.PreviewOrientationUpdate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal class WaitForPreview(private val fragment: StreamFragment) {
    suspend fun run(): Boolean {
        if (!fragment.isAdded) return false

        fragment.previewView?.visibility = View.GONE

        var attempts = 0
        // Polls every 100 ms for at most 40 tries, so it gives up after about four seconds.
        while (!fragment.restartPending && attempts < 40) {
            delay(100)
            attempts++
        }
        if (!fragment.restartPending) {
            Log.e("StreamFragment", "RTMP preview texture not ready")
            return false
        }

        val currentPublisher = fragment.publisher ?: return false
        val resolution = fragment.resolveQuality()
        val rotation = !fragment.isMicrophoneEnabled()

        val orientationUpdated = withContext(Dispatchers.Main) {
            PreviewOrientationUpdate(currentPublisher, resolution, rotation, null).invoke(this, null) as Boolean
        }
        if (!orientationUpdated) return false

        // The preview restarts only when a texture exists and the camera is not already
        // previewing. The camera is then chosen by zoomIndex when that index is in range.
        fragment.liveTexture?.let { texture ->
            if (!currentPublisher.stream.isOnPreview) {
                currentPublisher.startPreview(texture)
            }
            fragment.cameraIds.getOrNull(fragment.zoomIndex)?.let { currentPublisher.selectCamera(it) }
        }

        val publisher = fragment.publisher ?: return false
        return withContext(Dispatchers.Main) {
            PrepareStreamJob.startStream(
                publisher,
                fragment.getDefaultStreamName(),
                fragment.resolveQuality(),
                fragment.isMicrophoneEnabled(),
                fragment.liveTexture
            )
        }
    }
}
