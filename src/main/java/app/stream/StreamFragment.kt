/*
 * Runs the live camera streaming screen. It lists the device cameras as a zoom list, keeps a
 * camera preview on a TextureView through RtmpStreamPublisher, and turns a confirmed start into an
 * RTMP publish once ApiService returns a publish URL. A start request flows from
 * checkPermissionsBeforeStart to tryStartStream, which waits with backoff for the preview, and
 * then to startStreaming; stopStream undoes that work and reports a final location share.
 * Publisher callbacks arrive through ConnectChecker, switch to the UI thread and feed
 * handleStreamError or the traffic display. The lifecycle drives the rest: onResume rebuilds
 * camera, quality and preview state, onPause locks the preview, and onDestroyView tears down the
 * publisher and both coroutine scopes.
 */
package app.stream

import android.Manifest
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import android.view.View as PreviewView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import com.pedro.common.ConnectChecker
import com.pedro.encoder.input.video.CameraHelper
import app.account.AccountTier
import app.api.AnnouncementManager
import app.api.ApiService
import app.api.LocationTracker
import app.api.PublishResult
import app.api.StreamConfig
import app.api.ThemeTinter
import app.auth.AuthManager
import app.rtmp.RtmpStreamPublisher
import app.map.TopicCatalog
import com.solvorio.MainActivity
import com.solvorio.R
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.abs
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StreamFragment : Fragment(), ConnectChecker {
    val sessionCounter = AtomicInteger(0)
    private val resumeFlag = AtomicBoolean(false)
    private val reconnectCounter = AtomicLong(0)
    private var balancedTab: TextView? = null
    private var connectingHintText: TextView? = null
    private var connectingOverlay: View? = null
    private var connectingText: TextView? = null
    private var qualityHintText: TextView? = null
    private var qualityCycleButton: Button? = null
    /**
     * True from showConnecting until hideConnecting. checkPermissionsBeforeStart, tryStartStream
     * and onConfigurationChanged read it, so no second start or preview restart begins while the
     * connecting overlay is up.
     */
    @JvmField var connecting = false
    /**
     * Set around the setQualityLevel call in restoreSettings, so that restoring the saved level
     * neither writes it back to preferences nor reconfigures the publisher.
     */
    private var qualityRestoring = false
    /**
     * Quality index shared by the tabs and the cycle button: 0 is data saver, 1 is auto and 2 is
     * high. setQualityLevel clamps every value into 0..2.
     */
    @JvmField var qualityLevel = 1
    /**
     * Reconnect loop launched by handleStreamError while live. Its isActive state is checked so
     * that only one loop runs at a time; stopStream and onDestroyView cancel it.
     */
    private var streamJob: Job? = null
    var reconnectCount = 0
    private var reconnecting = false
    private lateinit var locationService: LocationTracker
    lateinit var apiService: ApiService
    private var wakeLock: PowerManager.WakeLock? = null
    /**
     * True once startStreaming has a running RTMP stream, until stopStream. Preview taps, the mic
     * source, header visibility and error handling all branch on it.
     */
    @JvmField var isLive = false
    /**
     * Lets updateViewerNotification send the start intent once and update intents after that.
     * stopForegroundService sends a stop only when a start was sent.
     */
    private var foregroundStarted = false
    /**
     * When non-null, updateStreamHeader appends it after the viewer count as a star and a number
     * in a highlight color.
     */
    private var trendingRank: Int? = null
    var viewersCount = 0
    private var qualityBlock: View? = null
    private var qualitySegment: FrameLayout? = null
    private var qualityThumb: View? = null
    private var saverTab: TextView? = null
    private var highTab: TextView? = null
    /**
     * Main-thread scope for UI work, delays and the retry and reconnect loops. The SupervisorJob
     * keeps one failed child from cancelling the others. The coroutines of both scopes are
     * cancelled at the end of onDestroyView; the scopes stay usable for the next view.
     */
    @JvmField val uiScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    @JvmField val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Pending auto-hide of the notice. It is cancelled whenever a new notice is shown, so an old
     * timer cannot fade out a newer message.
     */
    private var titleAnimJob: Job? = null
    @JvmField var previewView: PreviewView? = null
    private var cameraHintJob: Job? = null
    @JvmField var liveTexture: TextureView? = null
    @JvmField var selectorJob: Job? = null
    @JvmField var publisher: RtmpStreamPublisher? = null
    /**
     * Preview wait loop from tryStartStream. It is cancelled before each new attempt, on pause and
     * when the view is destroyed.
     */
    private var retryJob: Job? = null
    private var micToggle: ImageButton? = null
    /** Bytes of the running session and its start time; zeroed by resetCounters before a publish. */
    val trafficCounter = AtomicLong(0)
    val sessionStartMillis = AtomicLong(0)
    internal val gpsService: LocationTracker get() = locationService

    companion object {
        /**
         * Waits in milliseconds. The reconnect loop keeps reusing the last entry, 8000, once its
         * attempts pass the end of the list. tryStartStream stops after all five waits, 19 seconds
         * in total.
         */
        private val backoffDelays = longArrayOf(1000, 2000, 3000, 5000, 8000)
        val RECONNECT_BACKOFF_MS get() = backoffDelays

        /** Static forms that the helpers (Java and Kotlin) call. */
        @JvmStatic fun refreshControls(root: View) = bringControlsToFront(root)
        @JvmStatic fun hideConnecting(fragment: StreamFragment) = fragment.hideConnecting()
        fun loadStreamTopics(fragment: StreamFragment) = fragment.readStreamTopics()
        suspend fun loadOnBackground(fragment: StreamFragment) = fragment.loadOnBackground()
        /** The reconnect job's stop: that job is let go first, so that the stop does not cancel it. */
        suspend fun stopStreamAndReset(fragment: StreamFragment, keepPreviewLocked: Boolean) {
            fragment.streamJob = null
            withContext(Dispatchers.Main) { fragment.stopStream(keepPreviewLocked = keepPreviewLocked) }
        }

        /**
         * Raises the overlay controls above the camera TextureView. bringToFront moves a view to
         * the end of its parent's child list, so within one parent a later id in the array ends up
         * drawn above an earlier one. Ids not found are skipped, and a root that is not a
         * ViewGroup is left alone.
         */
        private fun bringControlsToFront(root: View) {
            val ids = intArrayOf(
                R.id.stream_connecting_overlay,
                R.id.stream_status_bar,
                R.id.stream_top_right_stack,
                R.id.tv_stream_notice,
                R.id.stream_traffic_bar,
                R.id.tv_camera_hint,
                R.id.btn_camera_switch,
                R.id.camera_selector_container
            )
            val group = root as? ViewGroup ?: return
            for (id in ids) {
                group.findViewById<View?>(id)?.bringToFront()
            }
            group.invalidate()
        }
    }

    /**
     * Loaded from preferences in onViewCreated and set for good by a long press on the switch
     * button. Once set, the camera hint is never shown again.
     */
    private var cameraHintDismissed = false
    @JvmField var restartPending = false
    /**
     * Set only by the confirmed start action. tryStartStream does nothing unless this is true, and
     * it clears the flag once streaming is launched or once it finds a stream already live or
     * connecting. This is why onResume can call tryStartStream every time.
     */
    @JvmField var startPending = false
    /**
     * Parallel to zoomLabels and indexed by zoomIndex. enumerateCameras fills it with the back
     * lenses, sorted by focal length, followed by the front cameras.
     */
    @JvmField var cameraIds: List<String> = emptyList()
    @JvmField var zoomLabels: List<String> = emptyList()
    @JvmField var zoomIndex = 0
    /**
     * Copy of the publisher's isOnPreview, taken after startPreview attaches the texture. Resume
     * and pause reset it, so tryStartStream waits for a fresh preview before going live.
     */
    @JvmField var previewActive = false
    private var streamNameText: TextView? = null
    private var viewersText: TextView? = null
    private var uploadSpeedText: TextView? = null
    private var uploadTotalText: TextView? = null
    private var noticeText: TextView? = null
    private var cameraSwitchButton: Button? = null
    @JvmField var trafficText: TextView? = null
    private var cameraHintText: TextView? = null
    /**
     * US integer format with grouping, so 12345 becomes "12,345". updateStreamHeader then turns
     * the commas into spaces, giving "12 345".
     */
    private val viewersFormat = NumberFormat.getIntegerInstance(Locale.US).apply {
        isGroupingUsed = true
    }
    /**
     * Registered for ACTION_BATTERY_CHANGED in onViewCreated and unregistered in onDestroyView.
     * receiverRegistered guards against unregistering twice.
     */
    private val batteryReceiver = BatteryReceiver(0, this)
    private var receiverRegistered = false
    @JvmField var cameraSelector: HorizontalScrollView? = null
    @JvmField var cameraSelectorRow: LinearLayout? = null
    private var statusIndicator: View? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_stream, container, false)
    }

    /**
     * Wires up the view. It builds the traffic label, registers the battery receiver, creates the
     * publisher with this fragment as its ConnectChecker and host, binds the views and click
     * handlers, then fills the camera list, header and stats. enumerateCameras must run before
     * updateCameraHint, which reads cameraIds.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = requireContext()
        // The traffic label is created in code and appended to stream_traffic_bar instead of being
        // inflated from the layout.
        val traffic = TextView(context).apply {
            textSize = 13f
        }

        trafficText = traffic

        (view.findViewById(R.id.stream_traffic_bar) as LinearLayout).addView(traffic)

        requireContext().registerReceiver(batteryReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))

        receiverRegistered = true

        locationService = LocationTracker(requireContext())
        apiService = ApiService()
        val context2 = requireContext()
        // The publisher keeps a reference back to this fragment through hostFragment. onNewBitrate
        // uses it to reach updateTrafficStats.
        val newPublisher = RtmpStreamPublisher(context2, this)
        newPublisher.hostFragment = this
        publisher = newPublisher
        val streamPrefs = requireContext().getSharedPreferences("device_prefs", Context.MODE_PRIVATE)
        cameraHintDismissed = streamPrefs.getBoolean("stream_camera_hint_dismissed_android", false)

        previewView = view.findViewById(R.id.preview_view)
        // The PreviewView stays hidden; the preview is always drawn on stream_live_texture.
        previewView?.visibility = View.GONE

        connectingOverlay = view.findViewById(R.id.stream_connecting_overlay)
        connectingText = view.findViewById(R.id.tv_stream_connecting)
        connectingHintText = view.findViewById(R.id.tv_stream_connecting_hint)

        liveTexture = view.findViewById(R.id.stream_live_texture)
        // The listener receives this fragment, so the TextureView's surface callbacks can reach
        // it.
        liveTexture?.surfaceTextureListener = PreviewSurfaceListener(this)

        streamNameText = view.findViewById(R.id.tv_stream_name)
        viewersText = view.findViewById(R.id.tv_viewers_count)
        uploadSpeedText = view.findViewById(R.id.tv_stream_upload_speed)
        uploadTotalText = view.findViewById(R.id.tv_stream_upload_total)
        noticeText = view.findViewById(R.id.tv_stream_notice)
        cameraSwitchButton = view.findViewById(R.id.btn_camera_switch)
        cameraHintText = view.findViewById(R.id.tv_camera_hint)
        cameraSelector = view.findViewById(R.id.camera_selector_container)
        cameraSelectorRow = view.findViewById(R.id.camera_selector_row)
        statusIndicator = view.findViewById(R.id.stream_status_indicator)
        qualityBlock = view.findViewById(R.id.stream_tab_quality_block)
        qualitySegment = view.findViewById(R.id.stream_tab_quality_segment)
        qualityThumb = view.findViewById(R.id.stream_tab_quality_thumb)
        saverTab = view.findViewById(R.id.btn_stream_tab_quality_saver)
        balancedTab = view.findViewById(R.id.btn_stream_tab_quality_balanced)
        highTab = view.findViewById(R.id.btn_stream_tab_quality_high)
        qualityHintText = view.findViewById(R.id.tv_stream_tab_quality_hint)
        qualityCycleButton = view.findViewById(R.id.btn_stream_quality_cycle)
        micToggle = view.findViewById(R.id.btn_stream_mic_toggle)
        // Tab listeners are attached only when all three tabs exist. Each tab click persists the
        // chosen level.
        if (saverTab != null && balancedTab != null && highTab != null) {

            saverTab!!.setOnClickListener { setQualityLevel(0, true) }
            balancedTab!!.setOnClickListener { setQualityLevel(1, true) }
            highTab!!.setOnClickListener { setQualityLevel(2, true) }

        }
        qualityCycleButton?.setOnClickListener { cycleQualityLevel() }

        // While live, the publisher's own mic state is read first, falling back to the stored
        // preference; otherwise only the preference counts. The button does nothing for account
        // tiers without an audio source.
        micToggle?.setOnClickListener {
            if (isAudioSourceReady()) {
                val enabled = if (isLive) publisher?.micEnabled ?: isMicrophoneEnabled() else isMicrophoneEnabled()
                setMicrophoneEnabled(!enabled)
            }
        }
        updateMicButton()

        enumerateCameras()

        updateTrafficStats(0, 0.0)
        updateStreamHeader()

        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            applyInsets(v, insets)
            WindowInsetsCompat.CONSUMED
        }

        ViewCompat.requestApplyInsets(view)

        // Tapping the preview toggles the zoom selector, but only before going live and only with
        // camera permission.
        val previewTap = View.OnClickListener {

            if (isLive) return@OnClickListener
            if (!hasCameraPermission()) return@OnClickListener
            if (cameraSelector?.visibility == View.VISIBLE) hideCameraSelector(true)
            else showCameraSelector()
        }

        liveTexture?.setOnClickListener(previewTap)

        // Steps through the camera list and wraps around: with three cameras the index goes 0, 1,
        // 2, 0.
        cameraSwitchButton?.setOnClickListener {
            if (cameraIds.isNotEmpty()) {
                setZoomIndex(if (zoomIndex >= cameraIds.lastIndex) 0 else zoomIndex + 1)
            }
        }

        // A long press dismisses the hint for good and returns to index 0. When any back lens
        // exists, index 0 is the back lens with the shortest focal length.
        cameraSwitchButton?.setOnLongClickListener {
            dismissCameraHint()
            setZoomIndex(0)
            true
        }

        updateCameraHint()
        // Runs last, so the controls shown above stay drawn over the texture.
        bringControlsToFront(view)
        AnnouncementManager.apply(view)
    }

    /**
     * Builds the list the permission dialog asks for. It adds camera, and both location
     * permissions when neither is granted. It adds RECORD_AUDIO only when isAudioSourceReady is
     * false and that permission is missing. distinct() keeps the array free of repeats.
     */
    private fun missingPermissions(): Array<String> {
        val list = ArrayList<String>()
        if (!hasCameraPermission()) {
            list.add(Manifest.permission.CAMERA)
        }
        if (!hasLocationPermission()) {
            list.add(Manifest.permission.ACCESS_FINE_LOCATION)
            list.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        }
        if (!isAudioSourceReady() && ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.RECORD_AUDIO
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            list.add(Manifest.permission.RECORD_AUDIO)
        }
        return list.distinct().toTypedArray()
    }

    /**
     * Entry point for a start request; it refuses while connecting or live. If camera or location
     * is missing, it shows a permission dialog, checking those first, and the mic case comes next.
     * Otherwise it runs start, either at once or after the orientation-lock tip is confirmed.
     * Cancelling the tip dialog starts nothing.
     */
    fun checkPermissionsBeforeStart() {
        if (connecting || isLive) return
        val cameraOk = hasCameraPermission()
        val gpsOk = hasLocationPermission()
        if (!cameraOk || !gpsOk) {
            // With both permissions missing the combined message is chosen; otherwise the message
            // names whichever one is missing.
            val msg = if (!cameraOk && !gpsOk) R.string.stream_permission_required_both
            else if (!cameraOk) R.string.stream_permission_required_camera
            else R.string.stream_permission_required_gps
            showPermissionDialog(getString(msg), missingPermissions())
        } else if (!isAudioSourceReady() && ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.RECORD_AUDIO
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            showPermissionDialog(
                getString(R.string.stream_guest_mic_required),
                arrayOf(Manifest.permission.RECORD_AUDIO)
            )
        } else {

            // start sets startPending before calling tryStartStream, because tryStartStream
            // returns at once unless that flag is set.
            val start = {
                startPending = true
                tryStartStream()
            }
            if (isAdded) {

                val orientationPrefs = requireContext().getSharedPreferences("device_prefs", Context.MODE_PRIVATE)
                // The tip is skipped once the user has ticked its checkbox. The flag is stored
                // only when OK is pressed with the box ticked.
                val alreadyDismissed = orientationPrefs.getBoolean("stream_orientation_lock_tip_dismissed_android", false)
                if (alreadyDismissed) {
                    start()
                } else {
                    // Converts 20 dp of padding to pixels. At density 3.0 this gives 60 px at the
                    // sides and 30 px at the top.
                    val pad = (20 * resources.displayMetrics.density).toInt()
                    val wrap = LinearLayout(requireContext()).apply {
                        orientation = LinearLayout.VERTICAL
                        setPadding(pad, pad / 2, pad, 0)
                    }
                    val body = TextView(requireContext()).apply {
                        text = getString(R.string.stream_orientation_lock_body)
                        textSize = 15f
                    }
                    val cb = CheckBox(requireContext()).apply {
                        text = getString(R.string.stream_orientation_lock_dont_remind)
                        setPadding(0, pad / 2, 0, 0)
                    }
                    wrap.addView(body)
                    wrap.addView(cb)
                    AlertDialog.Builder(requireContext())
                        .setTitle(R.string.stream_orientation_lock_title)
                        .setView(wrap)
                        .setCancelable(true)
                        .setPositiveButton(R.string.stream_orientation_lock_ok) { _, _ ->
                            if (cb.isChecked) {
                                orientationPrefs.edit().putBoolean("stream_orientation_lock_tip_dismissed_android", true).apply()
                            }
                            start()
                        }
                        .setNegativeButton(R.string.btn_cancel, null)
                        .show()
                }
            }
        }
    }

    /**
     * The dialog has three exits. Cancel does nothing, the settings button opens this app's
     * details page, and retry requests again with code 1001, which onRequestPermissionsResult
     * handles.
     */
    fun showPermissionDialog(message: String, permsToRequest: Array<String>) {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.stream_permission_dialog_title)
            .setMessage(message)
            .setNegativeButton(R.string.btn_cancel, null)
            .setNeutralButton(R.string.stream_permission_settings) { _, _ ->

                val intent = Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                ).apply {
                    data = Uri.parse("package:${requireContext().packageName}")
                }
                startActivity(intent)
            }
            .setPositiveButton(R.string.stream_permission_retry) { _, _ ->
                requestPermissions(permsToRequest, 1001)
            }
            .show()
    }

    /**
     * Pads the root by the system bar insets. The listener then returns CONSUMED, so child views
     * do not apply the same insets again.
     */
    private fun applyInsets(target: View, insets: WindowInsetsCompat) {
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        target.setPadding(bars.left, bars.top, bars.right, bars.bottom)
    }

    private fun updateDisplayRotation() {
        val display = previewView?.display
        if (display != null) {
            display.rotation
            return
        }

        activity?.display?.rotation

    }

    /**
     * Rebuilds the selector row on every call, so it matches the current cameraIds and marks the
     * button at zoomIndex as selected. It resets alpha and scale because hideCameraSelector
     * animates them to 0 and 0.94; a reopened selector would otherwise stay invisible.
     */
    private fun showCameraSelector() {
        view ?: return
        val selector = cameraSelectorRow ?: return
        val inflater = LayoutInflater.from(requireContext())
        selector.removeAllViews()
        for (index in cameraIds.indices) {
            val button = inflater.inflate(R.layout.camera_selector_button, selector, false)
            val label = button.findViewById<TextView>(R.id.camera_selector_text)
            // A camera without a label falls back to the default zoom text.
            label.text = zoomLabels.getOrNull(index) ?: getString(R.string.stream_camera_default_zoom)
            button.isSelected = index == zoomIndex
            button.setOnClickListener {
                setZoomIndex(index)
                hideCameraSelector(true)
            }

            val layoutParams = (button.layoutParams as ViewGroup.MarginLayoutParams).apply {
                // Puts a 10 dp gap, in pixels, after each button.
                marginEnd = (10 * resources.displayMetrics.density).toInt()
            }
            selector.addView(button, layoutParams)
        }
        cameraSelector?.visibility = View.VISIBLE
        cameraSelector?.alpha = 1f
        cameraSelector?.scaleX = 1f
        cameraSelector?.scaleY = 1f
    }

    /**
     * Without animation the selector disappears at once; onPause and onDestroyView use this so no
     * animation outlives the view. A selector that is not visible is left unchanged, though any
     * selectorJob is still cancelled.
     */
    fun hideCameraSelector(animate: Boolean) {
        val container = cameraSelector ?: return
        selectorJob?.cancel()
        if (container.visibility != View.VISIBLE) return
        if (!animate) {
            container.visibility = View.GONE
            return
        }

        container.animate()
            .alpha(0f)
            .scaleX(0.94f)
            .scaleY(0.94f)
            .setDuration(140)
            .withEndAction { container.visibility = View.GONE }
            .start()
    }

    /**
     * Builds cameraIds and zoomLabels. Back lenses with a known focal length come first, sorted
     * ascending, and front cameras follow with the label FRONT. Each label is the focal length
     * divided by a baseline, rounded to one decimal. Example: focal lengths 2.2, 4.4 and 6.8 give
     * baseline 4.4 (index 3/2 = 1) and labels 0.5x, 1x and 1.5x, since 6.8/4.4 = 1.545 rounds to
     * 1.5. Any exception hides the switch button and the hint.
     */
    private fun enumerateCameras() {
        try {
            val manager = requireContext().getSystemService(Context.CAMERA_SERVICE) as CameraManager
            val camerasList = manager.cameraIdList.mapNotNull { id ->
                    val chars = runCatching { manager.getCameraCharacteristics(id) }.getOrNull()

                    val facing = chars?.get(CameraCharacteristics.LENS_FACING)
                    val focal = if (facing == CameraCharacteristics.LENS_FACING_BACK) {

                        chars?.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)?.firstOrNull()
                    } else {
                        null
                    }
                    if (chars == null || facing == null || focal == null) null
                    else Triple(id, focal, facing)
                }.sortedBy { it.second }

            // Second pass over the same ids that keeps only front cameras. The focal length 0f
            // only fills the Triple, and front labels never use it.
            val allCamerasRaw = manager.cameraIdList.mapNotNull { id ->
                val chars = runCatching { manager.getCameraCharacteristics(id) }.getOrNull()

                val facing = chars?.get(CameraCharacteristics.LENS_FACING)
                if (chars != null && facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    Triple(id, 0f, facing)
                } else {
                    null
                }
            }

            val allCameras = camerasList + allCamerasRaw

            // With no usable camera both lists are cleared, which makes setZoomIndex and the
            // switch button do nothing.
            if (allCameras.isEmpty()) {

                zoomLabels = emptyList()
                cameraIds = emptyList()
                cameraSwitchButton?.visibility = View.GONE
                cameraHintText?.visibility = View.GONE
                return
            }

            // Zoom factors are relative to the middle back lens
            val baseline = camerasList.getOrNull(camerasList.size / 2)?.second
                ?: camerasList.firstOrNull()?.second
                ?: 1f
            cameraIds = allCameras.map { it.first }
            zoomLabels = allCameras.map { camera ->
                val focal = camera.second
                if (camera.third == CameraCharacteristics.LENS_FACING_FRONT) {
                    "FRONT"
                } else {
                    // A baseline of zero or less gives a factor of 1 instead of dividing by it.
                    val factor = if (baseline > 0f) focal / baseline else 1f
                    val rounded = kotlin.math.round(factor * 10f) / 10f
                    // Whole numbers drop the decimal: 2.0 shows as 2x, while 1.5 shows as 1.5x.
                    val display = if (abs(rounded - rounded.toInt()) < 0.05f) {
                        rounded.toInt().toString()
                    } else {
                        String.format(Locale.US, "%.1f", rounded)
                    }
                    "${display}x"
                }
            }
            // Keeps the earlier selection when it still fits the new list; index 4 with three
            // cameras becomes 2.
            zoomIndex = zoomIndex.coerceIn(0, cameraIds.lastIndex)
            cameraSwitchButton?.text = zoomLabels.getOrNull(zoomIndex) ?: getString(R.string.stream_camera_default_zoom)
            // With a single camera there is nothing to switch to, so the button is hidden.
            cameraSwitchButton?.visibility = if (cameraIds.size <= 1) View.GONE else View.VISIBLE
        } catch (e: Exception) {
            Log.e("StreamFragment", "❌ Failed to enumerate cameras", e)
            cameraSwitchButton?.visibility = View.GONE
            cameraHintText?.visibility = View.GONE
        }
    }

    /**
     * Switches cameras by index. Out-of-range values are clamped, and asking for the current index
     * does nothing. When not live and no preview is running, it calls startPreview and returns
     * without selectCamera; otherwise the publisher is pointed at the camera id directly.
     * In the first case the camera id is left pending on the publisher for that preview.
     */
    fun setZoomIndex(newIndex: Int) {
        if (cameraIds.isEmpty()) return
        val clamped = newIndex.coerceIn(0, cameraIds.lastIndex)
        if (clamped == zoomIndex) return

        zoomIndex = clamped
        cameraSwitchButton?.text = zoomLabels.getOrNull(zoomIndex) ?: getString(R.string.stream_camera_default_zoom)

        val targetCamera = cameraIds.getOrNull(zoomIndex) ?: return
        if (!isLive) {
            val activePublisher = publisher
            if (activePublisher == null || !activePublisher.stream.isOnPreview) {
                activePublisher?.pendingCameraId = targetCamera
                startPreview()
                return
            }
        }
        publisher?.selectCamera(targetCamera)
    }

    fun hasCameraPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            requireContext(), Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Either fine or coarse location is enough.
     */
    private fun hasLocationPermission(): Boolean {
        val fine = ContextCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        val coarse = ContextCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        return fine || coarse
    }

    /**
     * Only the GUEST and USER tiers count as having an audio source. Every other tier hides the
     * mic button and ignores mic changes.
     */
    fun isAudioSourceReady(): Boolean {
        return when (AuthManager(requireContext()).status) {
            AccountTier.GUEST, AccountTier.USER -> true
            else -> false
        }
    }

    /**
     * Returns enabled when the tier has no audio source, when there is no context, or when no
     * preference has been stored yet.
     */
    fun isMicrophoneEnabled(): Boolean {
        if (!isAudioSourceReady()) return true
        val prefs = context?.getSharedPreferences("device_prefs", Context.MODE_PRIVATE) ?: return true
        if (!prefs.contains("stream_microphone_enabled")) return true
        return prefs.getBoolean("stream_microphone_enabled", true)
    }

    /**
     * Stores the choice in device_prefs and refreshes the button. Tiers without an audio source
     * are ignored.
     * While live, the choice is also applied to the running stream.
     */
    fun setMicrophoneEnabled(enabled: Boolean) {

        if (!isAudioSourceReady()) return
        val ctx = getContext() ?: return
        ctx.getSharedPreferences("device_prefs", Context.MODE_PRIVATE)
            .edit()
            .putBoolean("stream_microphone_enabled", enabled)
            .apply()
        if (isLive) publisher?.trySetMicEnabled(enabled)
        updateMicButton()
    }

    /**
     * The button is hidden entirely for tiers without an audio source. Otherwise it shows the
     * speaking or the silent system icon, with a matching content description.
     */
    fun updateMicButton() {
        val btn = micToggle ?: return
        val available = isAudioSourceReady()
        btn.visibility = if (available) View.VISIBLE else View.GONE
        if (!available) return
        val on = if (isLive) publisher?.micEnabled ?: isMicrophoneEnabled() else isMicrophoneEnabled()
        btn.setImageResource(
            if (on) android.R.drawable.ic_btn_speak_now else android.R.drawable.ic_lock_silent_mode
        )
        btn.contentDescription = getString(
            if (on) R.string.stream_mic_on else R.string.stream_mic_off
        )
    }

    /**
     * Runs on every resume. The quality tab block is always hidden, which leaves the cycle button
     * as the only quality control, shown to premium accounts only. The saved premium mode maps to
     * a level (data saver 0, auto 1, anything else 2), which is applied with persistence
     * suppressed.
     */
    fun restoreSettings() {
        qualityBlock?.visibility = View.GONE

        val isPremium = AuthManager(requireContext()).isPremium
        qualityCycleButton?.visibility = if (isPremium) View.VISIBLE else View.GONE

        if (isPremium && qualitySegment != null) {
            val prefs = requireContext().getSharedPreferences("device_prefs", Context.MODE_PRIVATE)
            val qualityValue = prefs.getString("pref_stream_quality_premium", "auto")
            val level = when (ThemeTinter.parseQualityMode(qualityValue)) {
                StreamConfig.DATA_SAVER -> 0
                StreamConfig.AUTO -> 1
                else -> 2
            }

            // qualityRestoring is cleared straight after, so later user taps persist as usual.
            qualityRestoring = true
            setQualityLevel(level, false)
            qualityRestoring = false
            updateQualityHint()
        }

        // For tiers without an audio source, the stored flag is reset to true, and a live
        // publisher is told to mute.
        if (!isAudioSourceReady()) {
            val ctx = getContext()
            ctx?.getSharedPreferences("device_prefs", Context.MODE_PRIVATE)
                ?.edit()
                ?.putBoolean("stream_microphone_enabled", true)
                ?.apply()
            if (isLive) publisher?.setMicMuted(true)
        }
        updateMicButton()
        view?.let { bringControlsToFront(it) }
    }
    /**
     * Formats the upload stats. bitrateBps is multiplied by 8 and divided by 1,048,576, so an
     * input of 250,000 shows about 1.91 Mbit/s; non-finite or negative results show as 0. The
     * total switches from MB to GB at 1024 MB, and 1,572,864 bytes shows as 1.50 MB.
     */
    fun updateTrafficStats(bytesSent: Long, bitrateBps: Double) {
        val uploadedMb = bytesSent.toDouble() / (1024.0 * 1024.0)
        val speedRaw = (bitrateBps * 8.0) / (1024.0 * 1024.0)
        val speedMbits = if (speedRaw.isFinite() && speedRaw >= 0.0) speedRaw else 0.0
        val totalMb = if (uploadedMb.isFinite() && uploadedMb >= 0.0) uploadedMb else 0.0
        uploadSpeedText?.text = getString(R.string.stream_upload_speed, speedMbits)
        val totalView = uploadTotalText ?: return
        val format = DecimalFormat("0.00", DecimalFormatSymbols(Locale.US))
        val totalDisplay = if (totalMb >= 1024.0) {
            "${format.format(totalMb / 1024.0)} GB"
        } else {
            "${format.format(totalMb)} MB"
        }
        totalView.text = getString(R.string.localized_sent, totalDisplay)
    }

    /**
     * The first call starts the foreground service, and later calls send the viewer count as an
     * update. On Android 13 and later it returns without doing anything unless notification
     * permission is granted, and foregroundStarted then stays false.
     */
    fun updateViewerNotification(count: Int) {
        val ctx = context ?: return
        val appContext = ctx.applicationContext ?: return
        val hasPermission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(
                appContext, Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            true
        }
        if (!hasPermission) return

        if (foregroundStarted) {
            val intent = Intent(appContext, LiveStreamForegroundService::class.java)
            intent.action = "com.solvorio.LIVE_STREAM_UPDATE"
            intent.putExtra("viewers_count", count)
            appContext.startService(intent)
        } else {
            val startIntent = Intent(appContext, LiveStreamForegroundService::class.java).apply {
                action = "com.solvorio.LIVE_STREAM_START"
                putExtra("viewers_count", count)
            }
            // After this start, foregroundStarted flips, so later calls send plain startService
            // updates.
            ContextCompat.startForegroundService(appContext, startIntent)
            foregroundStarted = true
        }
    }

    /**
     * Sends a stop intent only if this fragment started the service, then clears the flag so a
     * later stream can start it again.
     */
    private fun stopForegroundService() {
        val ctx = context ?: return
        val appContext = ctx.applicationContext ?: return
        if (foregroundStarted) {
            val intent = Intent(appContext, LiveStreamForegroundService::class.java).apply {
                action = "com.solvorio.LIVE_STREAM_STOP"
            }
            appContext.startService(intent)
            foregroundStarted = false
        }
    }

    /**
     * Fades the notice in over 180 ms. With error set, it schedules a fade-out after 3 seconds;
     * without it, the notice stays until something else hides it, such as stopStream. Cancelling
     * titleAnimJob first keeps an earlier timer from hiding this message.
     */
    fun showNotice(notice: String, error: Boolean) {
        if (!isAdded) return
        val noticeView = noticeText ?: return
        titleAnimJob?.cancel()
        noticeView.text = notice
        noticeView.alpha = 0f
        noticeView.visibility = View.VISIBLE
        noticeView.animate().alpha(1f).setDuration(180).start()

        if (!error) return

        titleAnimJob = uiScope.launch {
            delay(3000)
            noticeView.animate()
                .alpha(0f)
                .setDuration(240)
                .withEndAction { noticeView.visibility = View.GONE }
                .start()
        }
    }

    /**
     * Shows the switch hint only when there is more than one camera and the hint was never
     * dismissed, then fades it out after 5 seconds. The delayed job checks isAdded and the
     * dismissed flag again, since the view may be gone or the hint dismissed by then.
     */
    private fun updateCameraHint() {
        cameraHintJob?.cancel()
        val hintView = cameraHintText ?: return
        val shouldShow = cameraIds.size > 1 && !cameraHintDismissed
        if (!shouldShow) {
            hintView.visibility = View.GONE
            return
        }
        hintView.alpha = 0f
        hintView.visibility = View.VISIBLE
        hintView.animate().alpha(1f).setDuration(220).start()
        cameraHintJob = uiScope.launch {
            delay(5000)
            if (!isAdded || cameraHintDismissed) return@launch
            hintView.animate()
                .alpha(0f)
                .setDuration(240)
                .withEndAction { hintView.visibility = View.GONE }
                .start()
        }
    }

    /**
     * Persists the dismissal so the hint stays hidden across launches, then stops any pending fade
     * and hides the hint at once.
     */
    fun dismissCameraHint() {
        if (cameraHintDismissed) return
        cameraHintDismissed = true
        requireContext().getSharedPreferences("device_prefs", Context.MODE_PRIVATE)
            .edit()
            .putBoolean("stream_camera_hint_dismissed_android", true)
            .apply()
        cameraHintJob?.cancel()
        cameraHintText?.visibility = View.GONE
    }

    /**
     * Refreshes the name, viewer count and status dot. The name is the premium custom name when it
     * is non-blank after trimming, else the stream instance id. A negative viewer count shows as
     * 0. The viewer line is visible only while live. The dot gets the live or idle drawable, a
     * short color tween and a scale pulse to 1.35 and back.
     */
    private fun updateStreamHeader() {
        val defaultName = getDefaultStreamName()
        val customName = getCustomStreamName()?.trim()?.takeIf { it.isNotEmpty() }
        val name = customName ?: defaultName
        streamNameText?.text = name
        streamNameText?.isSelected = true
        val count = if (viewersCount < 0) 0 else viewersCount
        val formatted = viewersFormat.format(count).replace(',', ' ')
        val text = getString(R.string.localized_viewers, formatted)
        val spannable = SpannableStringBuilder(text)
        val rankValue = trendingRank
        if (rankValue != null) {
            val start = spannable.length
            spannable.append("  ★ $rankValue")
            val color = Color.rgb(0xFF, 0xC3, 0x4D)
            spannable.setSpan(ForegroundColorSpan(color), start, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        viewersText?.text = spannable
        viewersText?.visibility = if (isLive) View.VISIBLE else View.GONE
        val indicatorRes = if (isLive) R.drawable.status_indicator_green else R.drawable.status_indicator_red
        statusIndicator?.setBackgroundResource(indicatorRes)
        statusIndicator?.let { indicator ->
            val startColor = if (isLive) -38037 else -8585348
            val endColor = if (isLive) -8585348 else -38037
            val animator = ValueAnimator.ofObject(ArgbEvaluator(), startColor, endColor)
            animator.duration = 260
            animator.addUpdateListener { anim ->
                val color = anim.animatedValue as Int
                indicator.backgroundTintList = ColorStateList.valueOf(color)
                indicator.background?.setTint(color)
            }
            // Cancelling first keeps pulses from stacking when the header is refreshed quickly.
            indicator.animate().cancel()
            indicator.animate()
                .scaleX(1.35f)
                .scaleY(1.35f)
                .setDuration(130)
                .withEndAction {
                    indicator.animate().scaleX(1f).scaleY(1f).setDuration(180).start()
                }
                .start()
            animator.start()
        }
    }

    fun getDefaultStreamName(): String {
        return AuthManager(requireContext()).streamInstanceId
    }

    fun getCustomStreamName(): String? {
        val authManager = AuthManager(requireContext())
        return if (authManager.isPremium) authManager.premiumStreamName else null
    }

    /**
     * Reads the token from auth_prefs. A missing or blank token gives null, never an empty string.
     */
    fun getAuthToken(): String? {
        val prefs = requireContext().getSharedPreferences("auth_prefs", Context.MODE_PRIVATE)
        return prefs.getString("token", null)?.trim().orEmpty().ifEmpty { null }
    }

    /**
     * Public reader for the comma-separated topic list. A blank value gives an empty list;
     * anything else is split on commas and passed through TopicCatalog.normalizeTopics.
     */
    fun readStreamTopics(): List<String> {
        val prefs = requireContext().getSharedPreferences("device_prefs", Context.MODE_PRIVATE)
        val raw = prefs.getString("switchcam_stream_topics", "") ?: ""
        return if (raw.isBlank()) emptyList() else TopicCatalog.normalizeTopics(raw.split(','))
    }

    /**
     * Lets a caller on any dispatcher restart the preview. The switch to Main is needed because
     * startPreview touches views.
     */
    suspend fun restartPreviewOnMain() = withContext(Dispatchers.Main) {
        startPreview()
    }

    /** The background reload the helpers run after a failed or torn-down start: the preview comes back. */
    suspend fun loadOnBackground() = restartPreviewOnMain()

    /** Starts a new session's statistics from zero. */
    fun resetCounters() {
        trafficCounter.set(0)
        reconnectCounter.set(0)
        publisher?.lastStartMillis = 0L
        publisher?.lastRetryMillis = 0L
        sessionStartMillis.set(System.currentTimeMillis())
    }

    /**
     * Runs on ioScope while live: every 10 seconds it keeps the publish session alive on the
     * stream server and reads this stream's viewer count, then refreshes the header and the live
     * notification on Main.
     */
    suspend fun streamStatusUpdater() {
        val name = getDefaultStreamName()
        while (isLive && isAdded) {
            apiService.sendHeartbeat()
            apiService.fetchViewerCount(name)?.let { viewers ->
                withContext(Dispatchers.Main) {
                    viewersCount = viewers
                    if (isAdded && isLive) {
                        updateStreamHeader()
                        updateViewerNotification(viewers)
                    }
                }
            }
            delay(10_000)
        }
    }

    /**
     * Attaches the publisher to the live TextureView and records whether the preview came up. It
     * returns early when detached, when live or without camera permission. previewActive is copied
     * from isOnPreview after attachTextureView, and tryStartStream polls that value.
     */
    fun startPreview() {
        if (!isAdded) return
        if (isLive) return
        if (!hasCameraPermission()) return

        uiScope.launch {
            val activePublisher = publisher ?: return@launch
            previewView?.visibility = View.GONE
            // The camera that the switch button names opens with the preview.
            activePublisher.pendingCameraId = cameraIds.getOrNull(zoomIndex)

            val texture = liveTexture ?: return@launch
            texture.visibility = View.VISIBLE
            RtmpStreamPublisher.attachTextureView(activePublisher, texture)
            previewActive = activePublisher.stream.isOnPreview
        }
    }

    /**
     * Goes live once the preview is up. With camera permission and previewActive, it launches
     * startStreaming. Otherwise it starts the preview, polls previewActive through the backoff
     * delays for up to 19 seconds, and calls itself again if the preview came up. If the preview
     * never starts, startPending stays true, and the next onResume tries again.
     */
    fun tryStartStream() {
        if (!startPending) return
        if (!isAdded || !isResumed) return
        if (isLive || connecting) {
            startPending = false
            return
        }
        val cameraOk = hasCameraPermission()
        val previewOk = previewActive
        if (cameraOk && previewOk) {
            startPending = false
            retryJob?.cancel()
            uiScope.launch {
                startStreaming()
            }
            return
        }
        retryJob?.cancel()
        retryJob = uiScope.launch {
            startPreview()
            var attempt = 0
            while (!previewActive && attempt < backoffDelays.size) {
                delay(backoffDelays[attempt])
                attempt++
            }
            if (previewActive) tryStartStream()
        }
    }

    /**
     * Publishes in a fixed order: get a publish URL from the API, set the stream config from
     * resolveQuality, then start RTMP. Any failure lands in the catch, which hides the overlay,
     * shows a toast and calls stopStream to reset state and release the wake lock.
     * Once live, it starts the status updater and shares the live position and the share card.
     * CancellationException is rethrown, so a cancelled scope ends the coroutine instead of being
     * reported as a failed start.
     */
    private suspend fun startStreaming() {
        if (isLive) return
        val activePublisher = publisher ?: return
        val streamName = getDefaultStreamName()
        reconnecting = false
        reconnectCount = 0

        // The overlay stays up until onConnectionSuccess or an error path hides it.
        showConnecting(getString(R.string.stream_connecting), getString(R.string.stream_connecting_subtitle))
        applyKeepAwake()

        try {
            val publishResult = apiService.startPublishing(streamName)
            if (publishResult !is PublishResult.Success) {
                throw IllegalStateException("Start publishing failed: $publishResult")
            }
            activePublisher.streamConfig = resolveQuality()
            activePublisher.setMicMuted(!isMicrophoneEnabled())
            if (!activePublisher.startStream(publishResult.publishUrl)) {
                throw IllegalStateException("Failed to start RTMP stream: ${activePublisher.lastError ?: "unknown"}")
            }
            // isLive is set only after startStream succeeds; until then, error handling treats the
            // stream as not live.
            isLive = true
            (activity as? MainActivity)?.isStreaming = true
            updateStreamHeader()
            updateMicButton()
            updateViewerNotification(viewersCount)
            ioScope.launch { streamStatusUpdater() }
            // As the gated start does: the stream's live position and topics, and the share card.
            locationService.getLocationData()?.let {
                apiService.postLocationShare(
                    streamName, getCustomStreamName(), it["latitude"] as Double, it["longitude"] as Double,
                    it["accuracy"] as Float, it["timestamp"] as Long, it["provider"] as String, true,
                    getAuthToken(), readStreamTopics()
                )
            }
            ShareCardCoroutine(this, null).invoke(uiScope, null)
        } catch (e: Exception) {
            if (e is CancellationException) {
                throw e
            }
            Log.e("StreamFragment", "❌ Failed to start stream", e)
            hideConnecting()
            if (isAdded) {
                Toast.makeText(
                    requireContext(),
                    "Stream start failed: ${e.message}",
                    Toast.LENGTH_SHORT
                ).show()
            }
            stopStream()
        }
    }

    /**
     * Ends a stream and reports it. It cancels the reconnect loop and stops the publisher on Main.
     * Then it locks the preview (keepPreviewLocked), restarts it (the default), or leaves it off
     * (shouldTrack). It clears header, stats and notice, stops the foreground service and live
     * session, and posts a final location share. Last, it requests a share link on IO and releases
     * the wake lock. isLive goes false first because startPreview refuses to run while live.
     * It also hides the connecting overlay and ends the publish session.
     */
    suspend fun stopStream(
        shouldTrack: Boolean = false,
        keepPreviewLocked: Boolean = false
    ) {
        try {
            streamJob?.cancel()
            streamJob = null
            reconnecting = false
            reconnectCount = 0
            isLive = false
            hideConnecting()
            withContext(Dispatchers.Main) {
                publisher?.stopStream()
                if (keepPreviewLocked) {
                    publisher?.previewLocked = true
                } else if (!shouldTrack) {
                    startPreview()
                }
            }
            apiService.endPublishing()
            viewersCount = 0
            updateStreamHeader()
            updateTrafficStats(0, 0.0)
            noticeText?.visibility = View.GONE
            stopForegroundService()
            (activity as? MainActivity)?.let {
                it.isStreaming = false
                it.stopLiveSession()
            }
            // The final location share prefers the tracker's stored data. It falls back to the
            // last known fix stamped with the current time, and finally to zero coordinates with
            // provider "unknown".
            locationService.stopLocationUpdates()
            val locationData = locationService.getLocationData()
            if (locationData != null) {
                apiService.postLocationShare(
                    getDefaultStreamName(), getCustomStreamName(),
                    locationData["latitude"] as Double,
                    locationData["longitude"] as Double,
                    locationData["accuracy"] as Float,
                    locationData["timestamp"] as Long,
                    locationData["provider"] as String,
                    false,
                    getAuthToken(),
                    null
                )
            } else {
                val locationFix = locationService.fetchLastKnownLocation()
                if (locationFix != null) {
                    apiService.postLocationShare(
                        getDefaultStreamName(), getCustomStreamName(),
                        locationFix.latitude,
                        locationFix.longitude,
                        locationFix.accuracy,
                        System.currentTimeMillis(),
                        locationFix.provider ?: "unknown", false, getAuthToken(), null
                    )
                } else {
                    apiService.postLocationShare(
                        getDefaultStreamName(), getCustomStreamName(), 0.0, 0.0, 0f,
                        System.currentTimeMillis(), "unknown", false, getAuthToken(), null
                    )
                }
            }
            val streamName = getDefaultStreamName()
            withContext(Dispatchers.IO) {
                apiService.createDeviceShareLink(streamName)
            }
            releaseWakeLock()
        } catch (e: Exception) {
            Log.e("StreamFragment", "Error stopping stream", e)
            if (isAdded) {
                Toast.makeText(requireContext(), "Stream stop error: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Reacts to a publisher error, ignoring it while a start is pending or when the stream is
     * neither live nor active. Unless the call is forced or the publisher is stopping or inactive,
     * it first tries the library reTry with a 3-second delay; success marks reconnecting and
     * reattaches the texture. Otherwise, while live, a single job publishes again to the kept URL
     * (ReconnectLoop), then reattaches the texture after growing delays until the publisher is
     * active, the preview is locked or the stream ends. When
     * not live, it shows the message and reattaches after 5 seconds.
     */
    private fun handleStreamError(message: String, forceReconnect: Boolean = false) {
        val activePublisher = publisher ?: return
        if (activePublisher.startPending) return
        if (!isLive && !activePublisher.isActive) return

        val reconnected = if (!forceReconnect && !activePublisher.stopping && activePublisher.isActive) {
            try {
                activePublisher.stream.streamClient.reTry(3_000, message, null)
            } catch (e: Exception) {
                Log.w("RtmpStreamPublisher", "library reTry failed", e)
                false
            }
        } else {
            false
        }
        // Without a library retry the publish has ended; ReconnectLoop publishes again.
        if (!reconnected) activePublisher.isActive = false
        if (reconnected) {
            reconnecting = true
            if (isLive) {
                showNotice(getString(R.string.stream_reconnecting), false)
            }
            RtmpStreamPublisher.attachTextureView(activePublisher, liveTexture)
            return
        }
        if (isLive) {
            if (streamJob?.isActive != true) {
                reconnecting = true
                streamJob = uiScope.launch {
                    ReconnectLoop(this, this@StreamFragment, message).run()
                    var attempt = 0
                    while (isAdded && isLive) {
                        if (publisher?.previewLocked == true) break
                        // Waits 1, 2, 3 and 5 seconds, then 8 seconds for every later attempt.
                        val delayMs = backoffDelays[minOf(attempt, backoffDelays.size - 1)]
                        delay(delayMs)
                        reconnectCounter.incrementAndGet()
                        publisher?.stopPreview()
                        liveTexture?.let { RtmpStreamPublisher.attachTextureView(activePublisher, it) }
                        if (activePublisher.isActive) {
                            reconnecting = false
                            break
                        }
                        attempt++
                    }
                }
            }
        } else {
            showNotice(message, true)
            uiScope.launch {
                delay(5000)
                if (!isAdded || publisher?.previewLocked == true) return@launch
                publisher?.stopPreview()
                liveTexture?.let { RtmpStreamPublisher.attachTextureView(activePublisher, it) }
            }
        }
    }

    /**
     * Starts location updates, passing false, but only when not live, with location permission and
     * with at least one provider enabled. The lateinit check covers a call before onViewCreated
     * has created the tracker.
     */
    fun stopLocationTracking() {
        if (!::locationService.isInitialized) return
        if (isLive || !hasLocationPermission()) return
        if (locationService.isAnyProviderEnabled()) {
            locationService.startLocationUpdates(false)
        }
    }

    /**
     * Restores what onPause took down: camera list, quality settings, hint and location updates.
     * It unlocks the preview and reattaches the texture to an active publisher. previewActive is
     * cleared so tryStartStream waits for a fresh preview. Missing permissions are requested with
     * code 1001, RECORD_AUDIO only when the mic is enabled. The preview starts only if camera is
     * already granted, and a pending start is retried last.
     */
    override fun onResume() {
        super.onResume()
        updateDisplayRotation()
        enumerateCameras()
        restoreSettings()

        updateCameraHint()
        stopLocationTracking()
        publisher?.let { activePublisher ->
            val view = liveTexture
            activePublisher.previewLocked = false
            if (activePublisher.isActive) {
                RtmpStreamPublisher.attachTextureView(activePublisher, view)
            }
        }
        previewActive = false

        val missing = ArrayList<String>()
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            missing.add(Manifest.permission.CAMERA)
        }
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.RECORD_AUDIO
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (isMicrophoneEnabled()) {
                missing.add(Manifest.permission.RECORD_AUDIO)
            }
        }
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            missing.add(Manifest.permission.ACCESS_FINE_LOCATION)
        }
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            missing.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        }
        if (missing.isNotEmpty()) {
            requestPermissions(
                missing.toTypedArray(),
                1001
            )
        }
        // A missing camera is in the request above; its result starts the preview.
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            startPreview()
        }
        tryStartStream()
    }

    /**
     * Locks and stops the preview, so the delayed restarts in handleStreamError, which check
     * previewLocked, leave the camera alone while paused. retryJob is cancelled so the wait for
     * the preview does not run past the pause.
     */
    override fun onPause() {
        super.onPause()
        hideCameraSelector(false)
        retryJob?.cancel()
        publisher?.previewLocked = true
        publisher?.stopPreview()

        if (!isLive) {
            // onResume starts the location updates again.
            if (::locationService.isInitialized) locationService.stopLocationUpdates()
            try {
                publisher?.stopPreview()
                previewActive = false
            } catch (e: Exception) {
                Log.e("StreamFragment", "❌ Error stopping camera preview", e)
            }
        }
    }

    /**
     * Handles request code 1001, whether it came from onResume or from the dialog's retry. If
     * everything was granted, the preview starts. On the first denied result, the preview still
     * starts if missingPermissions is now empty, for example when only one of the two location
     * permissions was refused. Otherwise the dialog opens with a message for what is still
     * missing.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != 1001) return
        for (result in grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) continue
            Log.w("StreamFragment", "❌ Some permissions denied")
            val cameraOk = hasCameraPermission()
            val gpsOk = hasLocationPermission()
            if (missingPermissions().isEmpty()) {
                startPreview()
                return
            }
            val msg = if (!cameraOk && !gpsOk) R.string.stream_permission_required_both
            else if (!cameraOk) R.string.stream_permission_required_camera
            else if (!gpsOk) R.string.stream_permission_required_gps
            else R.string.stream_guest_mic_required
            showPermissionDialog(getString(msg), missingPermissions())
            return
        }
        startPreview()
    }

    /**
     * An active publisher handles the rotation itself. An idle publisher whose stored rotation no
     * longer matches the current portrait state gets its cached quality, orientation and rotation
     * cleared and its preview stopped. The startPreview that follows then rebuilds the preview for
     * the new orientation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        updateDisplayRotation()

        val activePublisher = publisher
        if (activePublisher != null) {
            if (activePublisher.isActive) {
                activePublisher.requestOrientation()
            } else {
                val shouldRotate = CameraHelper.isPortrait(activePublisher.context)
                val current = activePublisher.activeRotated
                if (current != null && current != shouldRotate) {

                    activePublisher.activeQuality = null
                    activePublisher.activeOrientation = -1
                    activePublisher.activeRotated = null
                    if (activePublisher.stream.isOnPreview) {
                        runCatching { activePublisher.stopPreview() }
                    }
                }
            }
        }

        if (!isLive && !connecting && isResumed) {
            startPreview()
        }
    }

    /**
     * Releases everything the view owned. The publisher's scope is cancelled and stopping is set
     * first. The stream is stopped if it is streaming, then released, and the publisher's cached
     * state is cleared before the reference is dropped. The wake lock, foreground service and
     * pending jobs go next, and the coroutines of both scopes are cancelled last.
     */
    override fun onDestroyView() {
        if (receiverRegistered) {
            requireContext().unregisterReceiver(batteryReceiver)
            receiverRegistered = false
        }
        trafficText = null
        super.onDestroyView()

        publisher?.let { activePublisher ->
            activePublisher.scope.cancel()
            activePublisher.stopping = true
            activePublisher.orientationListener.disable()
            if (activePublisher.stream.isStreaming) {
                runCatching { activePublisher.stream.stopStream() }
            }
            activePublisher.stopPreview()
            activePublisher.stream.release()
            activePublisher.isActive = false
            activePublisher.activeUrl = null
            activePublisher.setPreviewSurface(null)
            activePublisher.activeQuality = null
            activePublisher.activeOrientation = -1
            activePublisher.activeRotated = null
            activePublisher.previewStarted = false
            activePublisher.pendingCameraId = null
            activePublisher.pendingSurface = null
        }
        publisher = null
        releaseWakeLock()
        stopForegroundService()
        titleAnimJob?.cancel()
        cameraHintJob?.cancel()
        selectorJob?.cancel()
        retryJob?.cancel()
        streamJob?.cancel()
        hideCameraSelector(false)
        ioScope.coroutineContext.cancelChildren()
        uiScope.coroutineContext.cancelChildren()
    }

    /**
     * forceReconnect skips the library reTry, so an auth error goes straight to the reconnect loop
     * or the notice.
     */
    override fun onAuthError() {
        if (!isAdded) return
        activity?.runOnUiThread {
            handleStreamError("Authentication failed", true)
        }
    }

    override fun onAuthSuccess() {
    }

    /**
     * These callbacks may arrive off the main thread, so each one switches to the UI thread before
     * touching views or state.
     */
    override fun onConnectionFailed(reason: String) {
        if (!isAdded) return
        activity?.runOnUiThread {
            handleStreamError("Connection failed: $reason")
        }
    }

    override fun onConnectionStarted(url: String) {
    }

    /**
     * A successful connection clears the reconnect state, hides the overlay, shows a notice that
     * stays until something else hides it, and zeroes the stats display.
     */
    override fun onConnectionSuccess() {
        if (!isAdded) return
        activity?.runOnUiThread {
            reconnecting = false
            reconnectCounter.set(0)
            hideConnecting()
            showNotice(getString(R.string.stream_connected), false)
            reconnectCount = 0
            updateTrafficStats(0, 0.0)
        }
    }

    override fun onDisconnect() {
    }

    /**
     * Adds each bitrate report to the upload total kept on the publisher. The time since the
     * previous report is clamped to 1..2000 ms and counts as 1000 ms on the first report, so a
     * long gap can add at most two seconds' worth. The bit rate divided by 8 is passed on as bytes
     * per second, and updateTrafficStats multiplies it back by 8.
     */
    override fun onNewBitrate(bitrate: Long) {
        val activePublisher = publisher
        if (activePublisher == null || !activePublisher.isActive) return
        val bytes = bitrate.coerceAtLeast(0)
        val now = System.currentTimeMillis()
        val last = activePublisher.lastStartMillis
        // Bitrate is in bits per second; accumulate the bytes sent since the previous report
        val delta = if (last == 0L) 1000L else (now - last).coerceIn(1L, 2000L)
        activePublisher.lastStartMillis = now
        // Bytes = milliseconds × bits per second / 8000; 2,000,000 bit/s over 1000 ms adds 250,000
        // bytes to the stored total.
        val total = delta * bytes / 8000L + activePublisher.lastRetryMillis
        activePublisher.lastRetryMillis = total
        val kbps = bytes / 8.0
        val fragment = activePublisher.hostFragment
        if (fragment != null && fragment.isAdded) {
            fragment.activity?.runOnUiThread {
                fragment.updateTrafficStats(total, kbps)
            }
        }
    }

    /**
     * Non-premium accounts always get DATA_SAVER. A premium AUTO choice drops to DATA_SAVER on
     * Android 10 and later when the thermal status is worse than MODERATE. Any other premium
     * choice is returned unchanged, including null from a missing preference, which goes through
     * ThemeTinter.parseQualityMode.
     */
    fun resolveQuality(): StreamConfig {
        val prefs = requireContext().getSharedPreferences("device_prefs", Context.MODE_PRIVATE)
        val authManager = AuthManager(requireContext())
        val config = if (authManager.isPremium) {
            ThemeTinter.parseQualityMode(prefs.getString("pref_stream_quality_premium", null))
        } else {
            StreamConfig.DATA_SAVER
        }
        val context = requireContext()
        return if (config == StreamConfig.AUTO) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val powerManager = context.getSystemService(Context.POWER_SERVICE) as? PowerManager
                if (powerManager != null) {
                    when (powerManager.currentThermalStatus) {
                        PowerManager.THERMAL_STATUS_NONE,
                        PowerManager.THERMAL_STATUS_LIGHT,
                        PowerManager.THERMAL_STATUS_MODERATE -> StreamConfig.AUTO
                        else -> StreamConfig.DATA_SAVER
                    }
                } else {
                    config
                }
            } else {
                config
            }
        } else {
            config
        }
    }

    /**
     * Holds a partial wake lock while streaming and creates one only when none is held. The lock
     * is not reference-counted, so the single release in releaseWakeLock frees it however often
     * this ran. The screen is kept on unless the dim preference is set.
     */
    fun applyKeepAwake() {
        val prefs = requireContext().getSharedPreferences("device_prefs", Context.MODE_PRIVATE)
        val allowDim = prefs.getBoolean("pref_stream_screen_dim", false)
        try {
            val powerManager = requireContext().getSystemService(Context.POWER_SERVICE) as PowerManager
            if (wakeLock == null || wakeLock?.isHeld != true) {
                wakeLock = powerManager.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK,
                    "Streamer:LivePublish"
                ).apply {
                    setReferenceCounted(false)
                    acquire()
                }
            }
            if (allowDim) {
                activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            } else {
                activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        } catch (e: Exception) {
            Log.e("StreamFragment", "❌ Failed to acquire WakeLock", e)
        }
    }

    /**
     * Clears keep-screen-on and releases the lock if it is held. The reference is dropped, so the
     * next applyKeepAwake creates a new lock.
     */
    private fun releaseWakeLock() {
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        try {
            wakeLock?.let {
                if (it.isHeld) {
                    it.release()
                }
            }
            wakeLock = null
        } catch (e: Exception) {
            Log.e("StreamFragment", "❌ Failed to release WakeLock", e)
        }
    }

    /**
     * Uses "auto" when nothing is stored, the same default restoreSettings uses.
     */
    private fun updateQualityHint() {
        val hint = qualityHintText ?: return
        val prefs = requireContext().getSharedPreferences("device_prefs", Context.MODE_PRIVATE)
        val quality = ThemeTinter.parseQualityMode(prefs.getString("pref_stream_quality_premium", "auto"))
        val resId = when (quality) {
            StreamConfig.DATA_SAVER -> R.string.profile_stream_quality_hint_data_saver
            StreamConfig.AUTO -> R.string.profile_stream_quality_hint_auto
            else -> R.string.profile_stream_quality_hint_high
        }
        hint.text = getString(resId)
    }

    /**
     * Applies a level, clamped to 0..2, to the UI and optionally stores it. When the segment is
     * visible, the thumb slides to the chosen tab and the tab colors change; the cycle button text
     * always changes. With persist set and no restore running, it saves the mode string, updates
     * the hint, clears the publisher's cached quality and sets its bitrate, live when active. An
     * idle preview is then restarted.
     */
    fun setQualityLevel(level: Int, persist: Boolean) {
        val clamped = level.coerceIn(0, 2)
        qualityLevel = clamped
        val segment = qualitySegment
        if (segment != null && segment.visibility == View.VISIBLE) {
            val thumb = qualityThumb
            if (thumb != null) {
                // Posting waits for layout, so the tab widths and left edges are known.
                segment.post {
                    val saver = saverTab ?: return@post
                    val balanced = balancedTab ?: return@post
                    val high = highTab ?: return@post
                    val target = when (clamped) {
                        0 -> saver
                        1 -> balanced
                        else -> high
                    }
                    val startX = thumb.translationX
                    thumb.measure(
                        View.MeasureSpec.makeMeasureSpec((target.width * 0.55f).toInt().coerceAtLeast(1), View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec((segment.height * 0.68f).toInt().coerceAtLeast(1), View.MeasureSpec.AT_MOST)
                    )
                    val targetOffset = if (clamped == 0) -24f else 0f
                    // Centers the thumb under the tab, 24 px further left for the first tab, then
                    // keeps it at least 8 px inside the segment. A tab at left 200 and width 100
                    // with a 55 px thumb gives 222.5.
                    val end = (target.left + (target.width - thumb.measuredWidth) / 2f + targetOffset)
                    val buffer = 8f
                    val bounded = end.coerceIn(buffer, (segment.width - thumb.measuredWidth - buffer).coerceAtLeast(buffer))
                    ValueAnimator.ofFloat(startX, bounded).apply {
                        duration = 170
                        interpolator = DecelerateInterpolator()
                        addUpdateListener { anim ->
                            thumb.translationX = anim.animatedValue as Float
                        }
                        start()
                    }
                }
            }
        }
        val segmentVisible = qualitySegment?.visibility == View.VISIBLE
        if (segmentVisible) {
            val selected = Color.WHITE
            val unselected = -4669236
            saverTab?.setTextColor(if (clamped == 0) selected else unselected)
            balancedTab?.setTextColor(if (clamped == 1) selected else unselected)
            highTab?.setTextColor(if (clamped == 2) selected else unselected)
        }
        qualityCycleButton?.let {
            it.text = when (qualityLevel.coerceIn(0, 2)) {
                0 -> getString(R.string.stream_quality_lo)
                1 -> getString(R.string.stream_quality_auto)
                else -> getString(R.string.stream_quality_hq)
            }
        }
        if (persist && !qualityRestoring) {
            // Stored strings: 0 maps to data_saver, 2 to high_quality, anything else to auto.
            val mode = when (clamped) {
                0 -> "data_saver"
                2 -> "high_quality"
                else -> "auto"
            }
            requireContext().getSharedPreferences("device_prefs", Context.MODE_PRIVATE)
                .edit()
                .putString("pref_stream_quality_premium", mode)
                .apply()
            updateQualityHint()

            val publisherRef = publisher
            if (publisherRef != null) {
                val config = resolveQuality()
                publisherRef.streamConfig = config
                publisherRef.targetBitrate = config.bitrate
                // These are the same cached fields that onConfigurationChanged clears when the
                // rotation no longer matches.
                publisherRef.activeQuality = null
                publisherRef.activeOrientation = -1
                publisherRef.activeRotated = null
                val active = publisherRef.isActive
                if (active) {
                    publisherRef.targetBitrate = config.bitrate
                    try {
                        publisherRef.stream.setVideoBitrateOnFly(config.bitrate)
                    } catch (e: Exception) {
                        Log.w("RtmpStreamPublisher", "setVideoBitrateOnFly failed", e)
                    }
                }
            }

            if (!isLive && hasCameraPermission()) {
                startPreview()
            }
        }
    }

    /**
     * Wraps from high back to data saver: 0 → 1 → 2 → 0.
     */
    private fun cycleQualityLevel() {
        val next = if (qualityLevel >= 2) 0 else qualityLevel + 1
        setQualityLevel(next, true)
    }

    /**
     * Sets the connecting flag and texts, and hides the hint when the subtitle is blank. It shows
     * the overlay and raises the controls again so the overlay sits above the texture.
     */
    fun showConnecting(title: String, subtitle: String?) {
        connecting = true
        connectingText?.text = title
        val hint = connectingHintText
        if (hint != null) {
            if (!subtitle.isNullOrBlank()) {
                hint.text = subtitle
                hint.visibility = View.VISIBLE
            } else {
                hint.visibility = View.GONE
            }
        }
        connectingOverlay?.visibility = View.VISIBLE
        view?.let { bringControlsToFront(it) }
    }

    /**
     * Only clears the flag and hides the overlay; the other controls keep their drawing order.
     */
    fun hideConnecting() {
        connecting = false
        connectingOverlay?.visibility = View.GONE
    }
}
