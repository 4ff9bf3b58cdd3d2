/*
 * The map screen. It shows the live streams as markers, either on a native map (MapHost: Google
 * or Huawei maps, when the device has their services) or on the bundled map page
 * (/__sc_map/map.html, served from the assets by MapViewClient) in a WebView. The markers and the
 * active count come from the map snapshot (loadWithProgress), narrowed by the stored source and
 * topic filters (applyFilters). A native marker tap opens the marker bar; its buttons and the map
 * controls are ViewerClickListeners. The stream viewer is the same map page in a second WebView
 * over the map (viewerContainer): openViewerWhenReady loads it once, then opens the device in it
 * through a readiness script (ViewerReadyCallback). Both pages reach the app through WebBridge,
 * registered as "AndroidBridge". It also holds the favourites (list dialog, save/remove, alerts),
 * the share flow, the basemap cycle, the stream details with the broadcast-location dialog, the
 * bottom inset under the app's bars, and the shared-stream token handed over by MainActivity.
 */
package app.stream

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.format.DateUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.api.ApiService
import app.api.AppUiPalette
import app.api.BasemapSettings
import app.api.DialogClickListener
import app.api.Favorite
import app.api.FavoritesRepository
import app.api.StreamListItem
import app.api.ThemeTinter
import app.auth.AuthManager
import app.map.GoogleMapHost
import app.map.HuaweiMapHost
import app.map.MapHost
import app.map.MapStreamPoint
import app.map.Topic
import app.map.TopicCatalog
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.solvorio.MainActivity
import com.solvorio.R
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONObject

class MapFragment : Fragment() {
    lateinit var viewerContainer: ViewGroup
    lateinit var mapContainer: ViewGroup
    lateinit var mapControls: View
    lateinit var markerInfoBar: View
    lateinit var progressLoading: View
    lateinit var progressMarkers: View
    lateinit var btnMarkerOpen: View
    private lateinit var tvMarkerName: TextView
    private lateinit var tvMarkerInfo: TextView
    private lateinit var btnMarkerFavorite: TextView
    private lateinit var btnFilter: TextView
    private lateinit var btnBasemap: TextView
    private lateinit var tvActiveCount: TextView

    /** The viewer WebView: the map page in viewerContainer, in which a stream plays. */
    @JvmField var markerVideoWebView: WebView? = null
    /** The map page in mapContainer, used when no native map host is available. */
    private var mapWebView: WebView? = null
    @JvmField var customView: View? = null
    @JvmField var customViewCallback: WebChromeClient.CustomViewCallback? = null
    var navigationOverlapPx = 0

    /** Set while a shared-stream token is being resolved and opened. */
    @JvmField var loadInProgress = false
    @JvmField var pendingStreamToken: String? = null
    @JvmField var pendingStreamCallback: ((Boolean, String?) -> Unit)? = null
    /** Run once the viewer page has loaded. */
    @JvmField var pendingOpen: (() -> Any?)? = null
    @JvmField var viewerReady = false
    /** The viewer page was asked to load (once per view). */
    @JvmField var markerVideoLoaded = false
    /** No viewer page is loaded while the view is gone. */
    @JvmField var loadingBlocked = false

    val favoriteMutex = Mutex()
    var favoriteIds: Set<String> = emptySet()
    /** Bumped by every favourites write, so an older sync does not overwrite newer ids. */
    var requestCounter = 0
    private var favorites: List<Favorite> = emptyList()

    var markers: List<MapStreamPoint> = emptyList()
    private var visibleMarkers: List<MapStreamPoint> = emptyList()
    private var activeCount = 0
    @JvmField var selectedMarker: MapStreamPoint? = null
    @JvmField var sourceFilter = "all"
    @JvmField var topicFilter: LinkedHashSet<String> = LinkedHashSet()
    @JvmField var mapProvider: MapHost? = null
    private var bottomMarginListener: BottomMarginListener? = null
    private var backPressCallback: BackPressCallback? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_map, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewerContainer = view.findViewById<ViewGroup>(R.id.map_viewer_container)!!
        mapContainer = view.findViewById<ViewGroup>(R.id.map_container)!!
        mapControls = view.findViewById<View>(R.id.map_controls)!!
        markerInfoBar = view.findViewById<View>(R.id.marker_info_bar)!!
        progressLoading = view.findViewById<View>(R.id.progress_loading)!!
        progressMarkers = view.findViewById<View>(R.id.progress_markers)!!
        btnMarkerOpen = view.findViewById<View>(R.id.btn_marker_open)!!
        tvMarkerName = view.findViewById<TextView>(R.id.tv_marker_name)!!
        tvMarkerInfo = view.findViewById<TextView>(R.id.tv_marker_info)!!
        btnMarkerFavorite = view.findViewById<TextView>(R.id.btn_marker_favorite)!!
        btnFilter = view.findViewById<TextView>(R.id.btn_map_filter)!!
        btnBasemap = view.findViewById<TextView>(R.id.btn_map_basemap)!!
        tvActiveCount = view.findViewById<TextView>(R.id.tv_active_count)!!
        loadingBlocked = false

        btnMarkerOpen.setOnClickListener(ViewerClickListener(this, 0))
        view.findViewById<View>(R.id.btn_marker_share)!!.setOnClickListener(ViewerClickListener(this, 1))
        view.findViewById<View>(R.id.btn_marker_close)!!.setOnClickListener(ViewerClickListener(this, 2))
        view.findViewById<View>(R.id.btn_favorites)!!.setOnClickListener(ViewerClickListener(this, 3))
        btnMarkerFavorite.setOnClickListener(ViewerClickListener(this, 4))
        btnFilter.setOnClickListener(ViewerClickListener(this, 5))
        btnBasemap.setOnClickListener(ViewerClickListener(this, 6))
        view.findViewById<View>(R.id.btn_map_reset)!!.setOnClickListener(ViewerClickListener(this, 7))
        view.findViewById<View>(R.id.btn_map_refresh)!!.setOnClickListener(ViewerClickListener(this, 8))
        // A tap on the bar itself opens the marker like its open button.
        markerInfoBar.setOnClickListener(ViewerClickListener(this, 9))

        val backPress = BackPressCallback(this)
        backPress.isEnabled = !isHidden
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backPress)
        backPressCallback = backPress
        val host = activity as? MainActivity
        if (host != null) {
            val base = (markerInfoBar.layoutParams as FrameLayout.LayoutParams).bottomMargin
            val listener = BottomMarginListener(view, IntArray(2), arrayListOf<View?>(host.bottomBar, host.fabStream, host.bottomDock), markerInfoBar, base, this)
            view.viewTreeObserver.addOnGlobalLayoutListener(listener)
            bottomMarginListener = listener
        }

        val prefs = requireContext().getSharedPreferences("device_prefs", Context.MODE_PRIVATE)
        sourceFilter = prefs.getString("switchcam_map_source_filter", "all") ?: "all"
        topicFilter.clear()
        prefs.getString("switchcam_map_topic_filter", "").orEmpty().split(",")
            .map { it.trim() }.filter { it.isNotEmpty() }.forEach { topicFilter.add(it) }

        val nativeHost = createMapHost()
        mapProvider = nativeHost
        if (nativeHost != null) {
            nativeHost.setListener(MapHost.MarkerTapListener { selectMarker(it) })
            nativeHost.attach(mapContainer, savedInstanceState)
            progressLoading.visibility = View.GONE
        } else {
            // Only a native map can be sent back to the world view; the page has its own zoom.
            view.findViewById<View>(R.id.btn_map_reset)!!.visibility = View.GONE
            val web = WebView(requireContext())
            configurePage(web, false)
            mapContainer.addView(web, FrameLayout.LayoutParams(-1, -1))
            mapWebView = web
            web.loadUrl(mapPageUrl())
        }
        updateFilterTint()
        updateBasemapLabel()
        loadMap()
    }

    /** MainActivity hides the map while another screen shows; Back is then not the map's. */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        backPressCallback?.isEnabled = !hidden
    }

    override fun onStart() {
        super.onStart()
        mapProvider?.onStart()
    }

    override fun onResume() {
        super.onResume()
        mapProvider?.onResume()
    }

    override fun onPause() {
        mapProvider?.onPause()
        super.onPause()
    }

    override fun onStop() {
        mapProvider?.onStop()
        super.onStop()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapProvider?.onLowMemory()
    }

    override fun onDestroyView() {
        bottomMarginListener?.let { view?.viewTreeObserver?.removeOnGlobalLayoutListener(it) }
        bottomMarginListener = null
        backPressCallback = null
        mapProvider?.onDestroy()
        mapProvider = null
        mapWebView?.destroy()
        mapWebView = null
        markerVideoWebView?.destroy()
        markerVideoWebView = null
        markerVideoLoaded = false
        viewerReady = false
        loadingBlocked = true
        customView = null
        customViewCallback = null
        setKeepScreenOn(false)
        super.onDestroyView()
    }

    /** Google maps where Play services are present, else Huawei maps where HMS Core is, else none. */
    private fun createMapHost(): MapHost? {
        val ctx = requireContext()
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ctx) == ConnectionResult.SUCCESS) {
            return GoogleMapHost(ctx)
        }
        return try {
            ctx.packageManager.getPackageInfo("com.huawei.hwid", 0)
            HuaweiMapHost(ctx)
        } catch (_: PackageManager.NameNotFoundException) {
            null
        }
    }

    /** The map page for mapContainer; it starts with the stored basemap. */
    private fun mapPageUrl(): String =
        "https://app.example/__sc_map/map.html?lang=" + resources.configuration.locales.get(0).toLanguageTag() +
            "&basemap=" + BasemapSettings.getBasemap(requireContext())

    /** Sets up a map-page WebView: the viewer page (viewerMode) or the map page. */
    private fun configurePage(web: WebView, viewerMode: Boolean) {
        val ctx = requireContext()
        web.settings.javaScriptEnabled = true
        web.settings.domStorageEnabled = true
        web.settings.mediaPlaybackRequiresUserGesture = false
        web.webViewClient = MapViewClient(this, ctx, web.settings.userAgentString, AuthManager(ctx).authToken, proxyClient, false, !viewerMode)
        web.webChromeClient = FullscreenChromeClient(this, viewerMode)
        web.addJavascriptInterface(WebBridge(this, this, viewerMode), "AndroidBridge")
    }

    /** The viewer WebView, created in viewerContainer on first use. */
    fun ensureViewerWebView(): WebView {
        markerVideoWebView?.let { return it }
        val web = WebView(requireContext())
        configurePage(web, true)
        viewerContainer.addView(web, FrameLayout.LayoutParams(-1, -1))
        markerVideoWebView = web
        return web
    }

    /** Reveals a preview WebView once its page has loaded. */
    fun selectNativePreview(webView: WebView) {
        progressLoading.visibility = View.GONE
        webView.visibility = View.VISIBLE
    }

    private fun evaluateInPages(script: String) {
        mapWebView?.evaluateJavascript(script, null)
        markerVideoWebView?.evaluateJavascript(script, null)
    }

    /** Opens a pending shared stream, or else loads the favourites and the markers. */
    fun loadMap() {
        if (!isAdded || view == null) return
        if (pendingStreamToken != null && !loadInProgress) {
            openPendingStream()
            return
        }
        viewLifecycleOwner.lifecycleScope.launch {
            syncFavoriteIds()
            loadWithProgress()
        }
    }

    /** Resolves pendingStreamToken (set by MainActivity) and opens its stream in the viewer. */
    fun openPendingStream() {
        val token = pendingStreamToken ?: return
        if (!isAdded || view == null) return
        loadInProgress = true
        viewLifecycleOwner.lifecycleScope.launch { ItemLoader(token, this@MapFragment).load() }
    }

    /** Narrows the markers to the source and topic filters; activeCount is the server's count. */
    fun applyFilters(activeCount: Int?) {
        if (activeCount != null) this.activeCount = activeCount
        visibleMarkers = markers.filter {
            (sourceFilter == "all" || it.source == sourceFilter) && TopicCatalog.matchesSelection(it.topics, topicFilter)
        }
        val selected = selectedMarker
        if (selected != null && visibleMarkers.none { it.deviceId == selected.deviceId }) clearMarker()
        setActiveCount(if (filtersActive()) visibleMarkers.size else this.activeCount)
        refreshMarkers()
    }

    private fun filtersActive() = sourceFilter != "all" || topicFilter.isNotEmpty()

    fun setActiveCount(count: Int) {
        if (view == null) return
        tvActiveCount.text = getString(R.string.map_active_count, count)
    }

    /** Hands the visible markers to the native map and to the map pages. */
    fun refreshMarkers() {
        mapProvider?.setPoints(visibleMarkers)
        val list = JSONArray()
        for (point in visibleMarkers) {
            list.put(
                JSONObject()
                    .put("deviceId", point.deviceId)
                    .put("name", point.displayName)
                    .put("lat", point.latitude)
                    .put("lng", point.longitude)
                    .put("viewers", point.viewers)
                    .put("source", point.source)
                    .put("pinRequired", point.pinRequired)
            )
        }
        evaluateInPages("window.scSetMarkers && scSetMarkers($list)")
    }

    /** Shows the favourite state in the pages' stars and on the marker bar. */
    fun refreshFavoriteState() {
        evaluateInPages(
            "window.scFavoriteIds = ${JSONArray(favoriteIds.toList())};" +
                " window.scRefreshFavoriteStars && scRefreshFavoriteStars();"
        )
        if (view == null) return
        val saved = selectedMarker?.deviceId in favoriteIds
        btnMarkerFavorite.text = if (saved) "\u2605" else "\u2606"
        btnMarkerFavorite.contentDescription = getString(if (saved) R.string.favorite_remove else R.string.favorite_save)
    }

    /** Reads the favourites, unless a write happened meanwhile. */
    private suspend fun syncFavoriteIds(): List<Favorite>? {
        val counter = requestCounter
        val list = try {
            FavoritesRepository(requireContext()).syncFavorites()
        } catch (ce: CancellationException) {
            throw ce
        } catch (_: Exception) {
            return null
        }
        favoriteMutex.withLock {
            favorites = list
            if (counter == requestCounter) favoriteIds = list.flatMap { it.deviceIds.filterIsInstance<String>() }.toSet()
        }
        refreshFavoriteState()
        refreshMarkers()
        return list
    }

    /** The favourites list; a tap opens the favourite's dialog (DialogClickListener kind 1). */
    fun loadFavoriteMarkers() {
        if (!isAdded || view == null) return
        viewLifecycleOwner.lifecycleScope.launch {
            val list = syncFavoriteIds()
            if (!isAdded) return@launch
            if (list == null) {
                Toast.makeText(requireContext(), R.string.favorites_error, Toast.LENGTH_LONG).show()
                return@launch
            }
            if (list.isEmpty()) {
                Toast.makeText(requireContext(), R.string.favorites_empty, Toast.LENGTH_SHORT).show()
                return@launch
            }
            MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.favorites_title)
                .setItems(list.map { it.displayName }.toTypedArray(),
                    DialogClickListener(list, this@MapFragment, FavoritesRepository(requireContext()), 1))
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        }
    }

    /** Switches the favourite's stream alerts. */
    fun handleNotificationToggle(favorite: Favorite) {
        if (view == null) return
        viewLifecycleOwner.lifecycleScope.launch { FavoriteNotifier(this@MapFragment, favorite).notify() }
    }

    /** Opens a favourite: its live stream in the viewer, else the stream's details. */
    fun openFavorite(favorite: Favorite) {
        val live = markers.firstOrNull { it.deviceId in favorite.deviceIds }
        if (live != null) {
            openViewerWhenReady(live.deviceId, live.displayName, ErrorToastCallback(this, 1))
            return
        }
        if (view == null) return
        viewLifecycleOwner.lifecycleScope.launch {
            val item = try {
                ApiService().getActiveStreamsList().items.filterIsInstance<StreamListItem>()
                    .firstOrNull { it.deviceId in favorite.deviceIds }
            } catch (ce: CancellationException) {
                throw ce
            } catch (_: Exception) {
                null
            }
            if (!isAdded) return@launch
            if (item != null) {
                loadMarkerDetails(item)
            } else {
                Toast.makeText(requireContext(), R.string.favorite_offline, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /** The details of one stream: open it, see where it last broadcast, remove it from favourites. */
    fun loadMarkerDetails(item: StreamListItem) {
        if (!isAdded) return
        val name = item.displayName
        val lines = ArrayList<String>()
        lines.add(getString(R.string.map_marker_viewers, item.viewers))
        item.lastBroadcastAt?.let {
            lines.add(getString(R.string.map_last_broadcast, DateUtils.getRelativeTimeSpanString(it).toString()))
        }
        val builder = MaterialAlertDialogBuilder(requireContext())
            .setTitle(name)
            .setMessage(lines.joinToString("\n"))
            .setPositiveButton(R.string.favorite_open) { _, _ ->
                TopicToggleAction(this, item.deviceId, name, ErrorToastCallback(this, 1), 0).invoke()
            }
        if (item.latitude != null && item.longitude != null) {
            builder.setNeutralButton(R.string.broadcast_location) { _, _ -> BroadcastLocationAction(this, item, name).invoke() }
        }
        val favorite = if (item.deviceId in favoriteIds) favorites.firstOrNull { item.deviceId in it.deviceIds } else null
        if (favorite != null) {
            builder.setNegativeButton(R.string.favorite_remove) { _, _ ->
                TopicToggleAction(this, favorite, FavoritesRepository(requireContext()), item, 1).invoke()
            }
        }
        builder.show()
    }

    /** Saves the device as a favourite, or removes it when it is one (JS toggleFavorite). */
    fun openViewer2(deviceId: String, name: String) {
        if (view == null) return
        viewLifecycleOwner.lifecycleScope.launch { FavoriteSaver(this@MapFragment, deviceId, name).save() }
    }

    /** The share flow: the device's share link goes to the share sheet, or to the clipboard for "copy". */
    fun searchMarkers(deviceId: String, action: String) {
        if (view == null) return
        viewLifecycleOwner.lifecycleScope.launch {
            val url = try {
                ApiService().getShareLinkForDevice(deviceId)
            } catch (ce: CancellationException) {
                throw ce
            } catch (_: Exception) {
                null
            }
            if (!isAdded) return@launch
            if (url.isNullOrBlank()) {
                Toast.makeText(requireContext(), R.string.share_error, Toast.LENGTH_SHORT).show()
            } else if (action == "copy") {
                val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.share_stream), url))
                Toast.makeText(requireContext(), R.string.share_link_copied, Toast.LENGTH_SHORT).show()
            } else {
                val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url)
                startActivity(Intent.createChooser(send, getString(R.string.share_stream)))
            }
        }
    }

    /** Opens the device in the viewer; the viewer page is loaded first when it is not yet. */
    fun openViewerWhenReady(deviceId: String, name: String, onDenied: (Boolean, String?) -> Unit) {
        if (!isAdded || view == null) {
            onDenied(false, "not_attached")
            return
        }
        if (viewerReady) {
            showViewer(deviceId, name, onDenied)
            return
        }
        pendingOpen = TopicToggleAction(this, deviceId, name, onDenied, 0)
        MapLoadRunnable(this, 0).run()
    }

    /** Asks the viewer page to open the device; ViewerReadyCallback shows the viewer or retries. */
    fun showViewer(deviceId: String, name: String, callback: (Boolean, String?) -> Unit) {
        if (!isAdded || view == null) {
            callback(false, "not_attached")
            return
        }
        val webView = ensureViewerWebView()
        val script = "(function(){return !!(window.scOpenViewer && scOpenViewer(" +
            JSONObject.quote(deviceId) + ", " + JSONObject.quote(name) + "));})()"
        webView.evaluateJavascript(script, ViewerReadyCallback(VIEWER_READY_RETRIES, callback, this, webView, script))
    }

    /** A native marker tap: the marker bar shows the stream. */
    fun selectMarker(point: MapStreamPoint) {
        selectedMarker = point
        tvMarkerName.text = point.displayName
        tvMarkerInfo.text = getString(R.string.map_marker_viewers, point.viewers)
        markerInfoBar.visibility = View.VISIBLE
        refreshFavoriteState()
    }

    fun clearMarker() {
        selectedMarker = null
        if (view != null) markerInfoBar.visibility = View.GONE
    }

    /** Tells the pages how far the app's bottom bars cover the map, in CSS pixels. */
    fun updateNavigationOverlap() {
        if (!isAdded) return
        val cssPx = (navigationOverlapPx / resources.displayMetrics.density).toInt()
        evaluateInPages("window.scSetNavOverlap && scSetNavOverlap($cssPx)")
    }

    fun setKeepScreenOn(keepOn: Boolean) {
        val window = activity?.window ?: return
        if (keepOn) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    /** Applies the stored basemap to the native map and the pages. */
    fun refreshBasemap() {
        if (!isAdded) return
        val mode = BasemapSettings.getBasemap(requireContext())
        mapProvider?.setMapType(mode)
        evaluateInPages("window.scSetBasemap && scSetBasemap(" + JSONObject.quote(mode) + ")")
    }

    fun updateBasemapLabel() {
        if (view == null) return
        val label = when (BasemapSettings.getBasemap(requireContext())) {
            "light" -> R.string.map_basemap_light
            "dark" -> R.string.map_basemap_dark
            "osm" -> R.string.map_basemap_osm
            "streets" -> R.string.map_basemap_streets
            "satellite" -> R.string.map_basemap_satellite
            else -> R.string.map_basemap_auto
        }
        btnBasemap.text = getString(label)
    }

    /** The filter button takes the accent colour while a filter is set. */
    fun updateFilterTint() {
        if (view == null) return
        val palette = ThemeTinter.paletteFor(requireContext())
        btnFilter.setTextColor(if (filtersActive()) palette.accent else palette.textPrimary)
    }

    companion object {
        /** Readiness checks after the first one, 150 ms apart. */
        const val VIEWER_READY_RETRIES = 40

        /** Lets a WebView page load through OkHttp (MapViewClient's proxy). */
        val proxyClient: OkHttpClient by lazy { OkHttpClient() }

        @JvmStatic
        fun hideViewerAndShowControls(fragment: MapFragment) {
            fragment.markerVideoWebView?.evaluateJavascript("window.scCloseViewer && scCloseViewer()", null)
            if (fragment.view == null) return
            fragment.viewerContainer.visibility = View.INVISIBLE
            fragment.mapControls.visibility = View.VISIBLE
            fragment.setKeepScreenOn(false)
            val host = fragment.activity as? MainActivity
            host?.setFullscreen(false)
            host?.updateNavVisibility(true)
        }

        @JvmStatic
        fun roundedBackground(density: Float, radiusDp: Float, strokeDp: Float, fill: Int, stroke: Int): GradientDrawable {
            val drawable = GradientDrawable()
            drawable.shape = GradientDrawable.RECTANGLE
            drawable.cornerRadius = radiusDp * density
            drawable.setColor(fill)
            if (strokeDp > 0f) drawable.setStroke((strokeDp * density).toInt().coerceAtLeast(1), stroke)
            return drawable
        }

        @JvmStatic
        fun createLabel(context: Context, palette: AppUiPalette, density: Float, text: String, topMarginPx: Int): TextView {
            val label = TextView(context)
            label.text = text
            label.setTextColor(palette.textSecondary)
            label.textSize = 13f
            label.setTypeface(label.typeface, Typeface.BOLD)
            val params = LinearLayout.LayoutParams(-1, -2)
            params.topMargin = topMarginPx
            params.bottomMargin = (8f * density).toInt()
            label.layoutParams = params
            return label
        }

        /** Marks the source row whose tag is selectedSource[0]. */
        @JvmStatic
        fun styleTopicChips(rows: ArrayList<TextView>, selectedSource: Array<String>, palette: AppUiPalette, density: Float) {
            for (row in rows) {
                val selected = row.tag == selectedSource[0]
                row.background = roundedBackground(density, 12f, 1f,
                    if (selected) palette.accentMuted else palette.cardBg, if (selected) palette.accent else palette.border)
                row.setTextColor(if (selected) palette.accent else palette.textPrimary)
            }
        }

        /** One row per catalogue topic, ticked when selected; a tap toggles it (TopicSelectAction). */
        @JvmStatic
        fun buildTopicList(density: Float, gap: Int, palette: AppUiPalette, context: Context, container: LinearLayout, selected: LinkedHashSet<String>) {
            container.removeAllViews()
            for (item in TopicCatalog.TOPICS) {
                val topic = item as Topic
                val isSelected = topic.id in selected
                val row = TextView(context)
                row.text = (if (isSelected) "\u2713  " else "") + context.getString(topic.labelRes)
                row.gravity = Gravity.CENTER_VERTICAL
                row.textSize = 15f
                row.minHeight = (44f * density).toInt()
                val pad = (12f * density).toInt()
                row.setPadding(pad, 0, pad, 0)
                row.setTextColor(if (isSelected) palette.accent else palette.textPrimary)
                row.background = roundedBackground(density, 12f, 1f,
                    if (isSelected) palette.accentMuted else palette.cardBg, if (isSelected) palette.accent else palette.border)
                row.setOnClickListener { TopicSelectAction(selected, topic, container, context, palette, gap, density).invoke() }
                val params = LinearLayout.LayoutParams(-1, -2)
                params.bottomMargin = gap
                container.addView(row, params)
            }
        }
    }
}
