/*
 * The background service's camera streamer: it opens the back camera with Camera2 on its own
 * handler thread, captures JPEG frames into an ImageReader and lets ImageAvailableHandler hand
 * one frame per interval to FrameUploader. The JPEG quality and the frame interval follow the
 * stored stream quality (pref_stream_quality_premium); a change of that preference refreshes the
 * repeating capture request while streaming. DeviceStateCallback and SessionConfigCallback carry
 * the camera and session lifecycle; stop() releases everything.
 */
package app.api

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.media.Image
import android.media.ImageReader
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import androidx.core.content.ContextCompat
import com.solvorio.StreamingService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class SimpleCameraStreamer(@JvmField val service: StreamingService) {
    @JvmField var cameraId: String? = null
    @JvmField var cameraDevice: CameraDevice? = null
    @JvmField var captureSession: CameraCaptureSession? = null
    @JvmField var previewRequest: CaptureRequest? = null
    @JvmField var imageReader: ImageReader? = null
    @JvmField var backgroundHandler: Handler? = null
    @JvmField var jpegQuality = 70
    /** Set when the capture runs without the preview request (no focus task, no quality refresh). */
    @JvmField val previewDisabled = AtomicBoolean(false)
    @JvmField val streaming = AtomicBoolean(false)
    /** True while a frame upload runs; frames arriving meanwhile are dropped. */
    @JvmField val closing = AtomicBoolean(false)
    /** Number of the next uploaded frame. */
    @JvmField val startedCount = AtomicInteger(0)
    @JvmField var lastFrameTime = 0L
    /** Minimum time between two uploaded frames. */
    @JvmField var stallTimeoutMs = 1000L
    @JvmField val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    @JvmField var stateListener: LocationProvider? = null
    @JvmField var sessionCallback: Function3<Int, Int, Long, Unit>? = null
    @JvmField var errorCallback: Function2<Long, Double, Unit>? = null
    private var backgroundThread: HandlerThread? = null
    private val prefs: SharedPreferences = service.getSharedPreferences("device_prefs", Context.MODE_PRIVATE)
    /** Kept as a field: SharedPreferences holds its listeners weakly. */
    private val qualityListener = PremiumQualityPrefListener(this)

    init {
        applyQuality()
        prefs.registerOnSharedPreferenceChangeListener(qualityListener)
        open()
    }

    /** Data saver: few small frames; high quality: more and better ones. */
    private fun applyQuality() {
        when (ThemeTinter.parseQualityMode(prefs.getString("pref_stream_quality_premium", "auto"))) {
            StreamConfig.DATA_SAVER -> { jpegQuality = 50; stallTimeoutMs = 2000L }
            StreamConfig.AUTO -> { jpegQuality = 70; stallTimeoutMs = 1000L }
            StreamConfig.HIGH -> { jpegQuality = 85; stallTimeoutMs = 500L }
        }
    }

    /** Picks the back camera, starts the handler thread and the reader, and opens the camera. */
    private fun open() {
        val manager = service.getSystemService(Context.CAMERA_SERVICE) as? CameraManager ?: return
        try {
            val ids = manager.cameraIdList
            cameraId = ids.firstOrNull {
                manager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING) ==
                    CameraCharacteristics.LENS_FACING_BACK
            } ?: ids.firstOrNull()
            val id = cameraId ?: return
            if (ContextCompat.checkSelfPermission(service, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                Log.e("SimpleCameraStreamer", "❌ No camera permission")
                cameraId = null
                return
            }
            val thread = HandlerThread("SimpleCameraStreamer").also { it.start() }
            backgroundThread = thread
            val handler = Handler(thread.looper)
            backgroundHandler = handler
            val reader = ImageReader.newInstance(1280, 720, ImageFormat.JPEG, 2)
            reader.setOnImageAvailableListener(ImageAvailableHandler(this), handler)
            imageReader = reader
            manager.openCamera(id, DeviceStateCallback(this), handler)
        } catch (e: Exception) {
            Log.e("SimpleCameraStreamer", "❌ Failed to open camera", e)
        }
    }

    /** Whether a camera, its reader and its thread are set up. */
    fun isPrepared(): Boolean = cameraId != null && imageReader != null && backgroundHandler != null

    private fun buildRequest(camera: CameraDevice, reader: ImageReader): CaptureRequest.Builder =
        camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW).apply {
            addTarget(reader.surface)
            set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO)
            set(CaptureRequest.JPEG_QUALITY, jpegQuality.toByte())
        }

    /** Called once the camera is open: captures into the reader (SessionConfigCallback). */
    @Suppress("DEPRECATION")
    fun createCaptureSession() {
        val camera = cameraDevice ?: return
        val reader = imageReader ?: return
        try {
            camera.createCaptureSession(
                listOf(reader.surface), SessionConfigCallback(this, buildRequest(camera, reader)), backgroundHandler
            )
            streaming.set(true)
        } catch (e: Exception) {
            Log.e("SimpleCameraStreamer", "❌ Failed to create capture session", e)
        }
    }

    /** Re-reads the quality and replaces the repeating request with one carrying it. */
    fun refreshRepeatingRequest() {
        applyQuality()
        val session = captureSession ?: return
        val camera = cameraDevice ?: return
        val reader = imageReader ?: return
        try {
            val request = buildRequest(camera, reader).build()
            previewRequest = request
            session.setRepeatingRequest(request, QualityUpdateCallback(), backgroundHandler)
        } catch (e: Exception) {
            Log.e("SimpleCameraStreamer", "❌ Failed to refresh capture", e)
        }
    }

    /** The task StreamerTask kind 0 runs on the handler thread. */
    fun runScheduledTask() = refreshRepeatingRequest()

    /** Ends the capture and releases camera, reader, thread and listener. */
    fun stop() {
        streaming.set(false)
        prefs.unregisterOnSharedPreferenceChangeListener(qualityListener)
        runCatching { captureSession?.close() }
        captureSession = null
        previewRequest = null
        runCatching { cameraDevice?.close() }
        cameraDevice = null
        imageReader?.close()
        imageReader = null
        stopBackgroundThread()
        coroutineScope.cancel()
    }

    fun stopBackgroundThread() {
        backgroundThread?.quitSafely()
        backgroundThread = null
        backgroundHandler = null
    }

    companion object {
        /** The JPEG data of a captured image, or null when it has no plane. */
        @JvmStatic
        fun extractJpegBytes(image: Image): ByteArray? {
            val plane = image.planes.firstOrNull() ?: return null
            val buffer = plane.buffer
            return ByteArray(buffer.remaining()).also { buffer.get(it) }
        }
    }
}
