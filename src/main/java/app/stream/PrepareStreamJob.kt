/*
 * The publish step of the gated start: asks the stream server (through the screen's ApiService,
 * which keeps the session alive while live) for a publish session for the
 * stream name, applies the quality preset and the microphone choice to the publisher, makes sure
 * the preview runs on the screen's texture and starts the RTMP publish. Returns whether the
 * publish started; on failure the publisher's lastError says why.
 */
package app.stream

import android.view.TextureView
import app.api.ApiService
import app.api.PublishResult
import app.api.StreamConfig
import app.rtmp.RtmpStreamPublisher

internal object PrepareStreamJob {
    suspend fun startStream(
        publisher: RtmpStreamPublisher,
        streamName: String,
        config: StreamConfig,
        micEnabled: Boolean,
        texture: TextureView?
    ): Boolean {
        val result = (publisher.hostFragment?.apiService ?: ApiService()).startPublishing(streamName)
        if (result !is PublishResult.Success) {
            publisher.lastError = (result as PublishResult.Error).message
            return false
        }
        publisher.streamConfig = config
        publisher.setMicMuted(!micEnabled)
        if (texture != null && !publisher.stream.isOnPreview) publisher.startPreview(texture)
        return publisher.startStream(result.publishUrl)
    }
}
