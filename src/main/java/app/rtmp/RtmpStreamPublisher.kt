/*
 * The live screen's publisher: a wrapper around the streaming library's GenericStream (camera and
 * microphone sources, RTMP client) that StreamFragment drives. It configures the encoders for a
 * quality preset and orientation, keeps the camera preview on the screen's TextureView (unless the
 * preview is locked, e.g. while paused), switches cameras, mutes or unmutes the microphone, starts
 * the RTMP publish to a URL and stops it. It remembers what it last configured (quality,
 * orientation, rotation) so an unchanged setup is not rebuilt, and the URL it publishes to, so a
 * reconnect can publish again. Connection events go to the ConnectChecker it was built with.
 */
package app.rtmp

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import android.view.Surface
import android.view.TextureView
import androidx.core.content.ContextCompat
import app.api.StreamConfig
import app.stream.StreamFragment
import com.pedro.common.ConnectChecker
import com.pedro.encoder.input.sources.audio.MicrophoneSource
import com.pedro.encoder.input.sources.video.Camera2Source
import com.pedro.encoder.input.video.CameraHelper
import com.pedro.library.generic.GenericStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext

class RtmpStreamPublisher(
    @JvmField val context: Context,
    connectChecker: ConnectChecker
) {
    @JvmField val stream: GenericStream = GenericStream(context, connectChecker)
    var hostFragment: StreamFragment? = null
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /** Set while a stop (or the screen's teardown) runs, so no library retry is attempted then. */
    var stopping = false
    val orientationListener = PreviewOrientationListener(this, context)

    /** True from a successful startStream until stopStream. */
    @JvmField var isActive = false
    /** What configureEncoders last applied; null or -1 forces the next setup to rebuild. */
    @JvmField var activeQuality: StreamConfig? = null
    @JvmField var activeOrientation = -1
    @JvmField var activeRotated: Boolean? = null
    @JvmField var audioPrepared = false
    @JvmField var stallTimeoutMs = 0L
    /** True while startStream runs; errors reported meanwhile belong to the start itself. */
    var startPending = false
    var lastError: String? = null
    /** Locked while the screen is paused: no preview is (re)started then. */
    var previewLocked = false
    @JvmField var previewEnabled = true
    @JvmField var surfaceDestroyed = false
    var previewStarted = false
    /** Camera to open once a preview runs. */
    var pendingCameraId: String? = null
    var pendingSurface: Surface? = null
    /** URL of the running (or last dropped) publish, for reconnects. */
    var activeUrl: String? = null
    var streamConfig: StreamConfig = StreamConfig.DATA_SAVER
    var targetBitrate = streamConfig.bitrate
    @JvmField var micEnabled = true
    /** Bitrate bookkeeping of the screen: time of the last report and bytes sent so far. */
    var lastStartMillis = 0L
    var lastRetryMillis = 0L
    private var previewTexture: TextureView? = null

    init {
        orientationListener.enable()
    }

    /**
     * Starts the camera preview on the texture once its surface exists, preparing the encoders
     * first when nothing (or a cleared setup) is configured, then opens a pending camera. Returns
     * whether the preview runs.
     */
    fun startPreview(texture: TextureView): Boolean {
        if (previewLocked || !previewEnabled || !texture.isAvailable) return false
        previewTexture = texture
        // A cleared setup (new quality, rotation) is rebuilt; a live stream keeps its encoders.
        if (activeQuality == null && !isActive) {
            if (stream.isOnPreview) stream.stopPreview()
            if (!configureEncoders(this, streamConfig, !micEnabled, CameraHelper.isPortrait(context))) return false
        }
        if (!stream.isOnPreview) stream.startPreview(texture)
        surfaceDestroyed = false
        previewStarted = stream.isOnPreview
        pendingCameraId?.let { selectCamera(it) }
        return previewStarted
    }

    fun stopPreview() {
        if (stream.isOnPreview) stream.stopPreview()
        previewStarted = false
    }

    /** Sets the surface the preview draws on; null detaches it and stops the preview. */
    fun setPreviewSurface(surface: Surface?) {
        pendingSurface = surface
        if (surface == null) stopPreview()
    }

    /** Opens the camera now when the camera runs, otherwise when the next preview starts. */
    fun selectCamera(id: String) {
        pendingCameraId = id
        val source = stream.videoSource as? Camera2Source ?: return
        if (stream.isOnPreview || stream.isStreaming) {
            source.openCameraId(id)
            pendingCameraId = null
        }
    }

    fun setMicMuted(muted: Boolean) {
        (stream.audioSource as? MicrophoneSource)?.let { if (muted) it.mute() else it.unMute() }
        micEnabled = !muted
    }

    /** Turns the microphone on or off; turning it on needs RECORD_AUDIO. Returns whether it took. */
    fun trySetMicEnabled(enabled: Boolean): Boolean {
        if (enabled && ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
            != PackageManager.PERMISSION_GRANTED
        ) return false
        setMicMuted(!enabled)
        return micEnabled == enabled
    }

    /** Applies the current device orientation to the running stream's picture. */
    fun requestOrientation() {
        stream.getGlInterface().setIsPortrait(CameraHelper.isPortrait(context))
    }

    /**
     * Publishes to the RTMP URL. The encoders are rebuilt first when the chosen quality differs
     * from the configured one (the preview is restarted around that). Returns false with lastError
     * set when the setup or the start fails.
     */
    fun startStream(url: String): Boolean {
        if (isActive) return true
        startPending = true
        try {
            if (activeQuality != streamConfig) {
                val texture = previewTexture
                if (stream.isOnPreview) stream.stopPreview()
                if (!configureEncoders(this, streamConfig, !micEnabled, CameraHelper.isPortrait(context))) return false
                if (texture != null) startPreview(texture)
            }
            lastStartMillis = 0L
            lastRetryMillis = 0L
            stopping = false
            stream.startStream(url)
            activeUrl = url
            isActive = true
            lastError = null
            return true
        } catch (e: Exception) {
            Log.e("RtmpStreamPublisher", "startStream failed", e)
            lastError = e.message ?: e.toString()
            return false
        } finally {
            startPending = false
        }
    }

    /**
     * Stops the publish (the preview keeps running). A reason is kept as lastError; keepUrl keeps
     * the URL for a reconnect.
     */
    suspend fun stopStream(reason: String? = null, keepUrl: Boolean = false) {
        stopping = true
        try {
            if (stream.isStreaming) withContext(Dispatchers.Main) { stream.stopStream() }
        } finally {
            isActive = false
            stopping = false
            if (reason != null) lastError = reason
            if (!keepUrl) activeUrl = null
        }
    }

    companion object {
        /** Starts the preview on the screen's texture unless there is none or the preview is locked. */
        @JvmStatic
        fun attachTextureView(publisher: RtmpStreamPublisher, texture: TextureView?) {
            if (texture == null || publisher.previewLocked) return
            publisher.startPreview(texture)
        }

        /**
         * Prepares video (the preset's size, bitrate and frame rate, rotated 90 in portrait) and
         * audio, records the setup and applies the mute state. False when the video encoder
         * cannot be prepared.
         */
        @JvmStatic
        fun configureEncoders(
            publisher: RtmpStreamPublisher,
            config: StreamConfig,
            muted: Boolean,
            portrait: Boolean
        ): Boolean {
            val rotation = if (portrait) 90 else 0
            if (!publisher.stream.prepareVideo(config.width, config.height, config.bitrate, config.fps, 2, rotation)) {
                publisher.lastError = "Video encoder setup failed"
                return false
            }
            publisher.audioPrepared = publisher.stream.prepareAudio(44_100, true, 128_000)
            publisher.activeQuality = config
            publisher.activeOrientation = rotation
            publisher.activeRotated = portrait
            publisher.stallTimeoutMs = config.stallTimeoutMs
            publisher.targetBitrate = config.bitrate
            publisher.setMicMuted(muted)
            return true
        }
    }
}
