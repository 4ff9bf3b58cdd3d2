/*
 * Starts a stream by passing a chain of gates in order: an internet probe, an account sync when
 * logged in, location provider and update checks, a wait for a location fix, a location share to
 * the backend, and then publishing through waitForPreview. When a gate fails, the code refreshes
 * some UI on the main dispatcher, shows an error notice and returns, so later steps run only after
 * earlier ones pass. On success it marks the fragment live, resets the counters and launches the
 * periodic status updater on ioScope. Any exception is turned into a notice in the single catch at
 * the end.
 */
package app.stream

import android.content.Context
import android.util.Log
import android.view.View
import app.api.InternetProbe
import app.api.LocationTracker
import app.auth.AuthManager
import app.auth.ConnectionStatus
import com.solvorio.MainActivity
import com.solvorio.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Starts a stream: checks internet connectivity and account state, shares a GPS fix
 * with the backend, then starts publishing.
 */
internal suspend fun StreamFragment.startStreamCoroutine() {
    try {
        // Show a preparing spinner immediately so the button state is accurate
        withContext(Dispatchers.Main) { showPreparingCoroutine() }

        // Connectivity check on the IO dispatcher
        val context = requireContext()
        // internetProbe runs on the IO dispatcher. A false result returns before any account or
        // location work starts.
        val online = withContext(Dispatchers.IO) { internetProbe(context) }
        if (!online) {
            withContext(Dispatchers.Main) { refreshPreviewCoroutine() }
            showNotice(getString(R.string.stream_blocked_no_internet), error = true)
            return
        }

        // If logged in, sync account state before streaming; stop if the sync fails
        val authManager = AuthManager(requireContext())
        if (authManager.isLoggedIn) {
            val accountStatus = authManager.fetchRemoteStatus()
            // Only OK and UPDATED let the start continue. Any other status aborts, and users who
            // are not logged in skip this check entirely.
            if (accountStatus != ConnectionStatus.OK && accountStatus != ConnectionStatus.UPDATED) {
                hideConnecting()
                showNotice(getString(R.string.stream_account_sync_failed), error = true)
                return
            }
        }

        // Block streaming if location is off
        if (!gpsService.isAnyProviderEnabled()) {
            withContext(Dispatchers.Main) { refreshSettingsCoroutine() }
            showNotice(getString(R.string.stream_blocked_location_off), error = true)
            return
        }

        // Block streaming if location updates cannot be started
        if (!gpsService.startLocationUpdates(requestContinuousUpdates = true)) {
            withContext(Dispatchers.Main) { refreshUiCoroutine() }
            showNotice(getString(R.string.stream_blocked_location_updates), error = true)
            return
        }

        withContext(Dispatchers.Main) { showPreparingLocationAction() }

        // A fix within the 30_000 threshold counts as fresh, which skips the restart below.
        val hasFreshLocation = gpsService.isLocationFresh(30_000)
        if (!hasFreshLocation) {
            // No fresh fix: drop the last location and restart updates preferring cached fixes
            gpsService.lastLocation = null
            gpsService.preferCached = true
            gpsService.startLocationUpdates(requestContinuousUpdates = true)
        }

        // A false result means no usable fix arrived within these limits, so the start is
        // abandoned.
        val hasLocation = gpsService.waitForLocation(45_000, 30_000)
        if (!hasLocation) {
            // Without a fix, stop location updates and do not start the stream.
            gpsService.preferCached = false
            gpsService.stopLocationUpdates()
            stopLocationTracking()
            withContext(Dispatchers.Main) { resetStreamAction() }
            showNotice(getString(R.string.stream_blocked_no_gps_fix), error = true)
            return
        }

        withContext(Dispatchers.Main) { showSavingLocationAction() }

        // Share the current location before publishing opens.
        val selectedTopics = StreamFragment.loadStreamTopics(this)
        // When getLocationData returns null, the share is skipped silently. Each cast expects its
        // key to hold exactly that type, and a missing key or a different type throws into the
        // outer catch.
        gpsService.getLocationData()?.let { latest ->
            apiService.postLocationShare(
                defaultName = getDefaultStreamName(),
                customName = getCustomStreamName(),
                latitude = latest["latitude"] as Double,
                longitude = latest["longitude"] as Double,
                accuracy = latest["accuracy"] as Float,
                timestamp = latest["timestamp"] as Long,
                provider = latest["provider"] as String,
                isLive = true,
                apiKeyOverride = getAuthToken(),
                selectedUserIds = selectedTopics
            )
        }

        // Move the loader to the video-connection phase
        withContext(Dispatchers.Main) { showConnectingVideoAction() }

        // Reset stats just before publishing
        sessionCounter.set(0)
        // Both counters are zeroed before publishing, so the new session's stats start from zero.
        trafficCounter.set(0)

        // Start publishing and wait for the result
        val success = try {
            withContext(Dispatchers.Main) { waitForPreview() }
        } finally {
            // Because this is a finally block, the stream state is reset whether waitForPreview
            // returns or throws, before either the result branch or the outer catch runs.
            withContext(Dispatchers.Main) { resetStreamStateAction() }
        }
        if (success) {
            isLive = true
            // Uses the publisher's mic state when a publisher exists, and otherwise
            // isMicrophoneEnabled.
            setMicrophoneEnabled(publisher?.micEnabled ?: isMicrophoneEnabled())

            // Update UI to LIVE state
            updateMicButton()
            restoreSettings()
            view?.let { bringControlsToFront(it) }
            viewersCount = 0
            resetCounters()
            updateTrafficStats(0L, 0.0)
            updateViewerNotification(viewersCount)
            // Let the main activity's LIVE indicator follow the stream state
            (activity as? MainActivity)?.apply {
                isStreaming = true
                updateLiveIndicators()
            }

            withContext(Dispatchers.Main) { shareCardCoroutine() }
            applyKeepAwake()

            // Start periodic updates
            ioScope.launch { streamStatusUpdater() }
            Log.d("StreamFragment", "\u2705 Stream started successfully")

        } else {
            withContext(Dispatchers.Main) { fragmentRefresher() }

            // Location updates started by the gates above are stopped, because no stream will use
            // them.
            gpsService.stopLocationUpdates()
            stopLocationTracking()

            // Surface the publisher's last error if it has one
            val cause = publisher?.lastError
                ?: getString(R.string.stream_blocked_camera_failed)
            showNotice(cause, error = true)
        }
    } catch (e: Exception) {
        Log.e("StreamFragment", "Error starting stream", e)
        withContext(Dispatchers.Main) { refreshStatusCoroutine() }
        // Location updates are stopped here only when the stream never went live. An exception
        // thrown after isLive became true leaves them running.
        if (!isLive) {
            gpsService.stopLocationUpdates()
            withContext(Dispatchers.Main) { deferredRefreshCoroutine() }
        }
        // A null or blank exception message falls back to the camera-failed text, which is then
        // formatted into stream_blocked_unknown.
        val exceptionDetails = e.message?.takeIf { it.isNotBlank() }
            ?: getString(R.string.stream_blocked_camera_failed)
        showNotice(
            getString(R.string.stream_blocked_unknown, exceptionDetails),
            error = true
        )
    }
}

/*
 * The names the start sequence above calls its steps by. The coroutine helpers run once on the
 * caller's dispatcher; none of them reads the scope argument, so none is passed.
 */
private fun StreamFragment.showPreparingCoroutine() = ShowPreparingCoroutine(this, null).invoke(null, null)
private fun internetProbe(context: Context) = InternetProbe(context, null).invoke(null, null) as Boolean
private fun StreamFragment.refreshPreviewCoroutine() = RefreshPreviewCoroutine(this, null).invoke(null, null)
private fun StreamFragment.refreshSettingsCoroutine() = RefreshSettingsCoroutine(this, null).invoke(null, null)
private fun StreamFragment.refreshUiCoroutine() = RefreshUiCoroutine(this, null).invoke(null, null)
private fun StreamFragment.showPreparingLocationAction() = ShowPreparingLocationAction(this, null).invoke(null, null)
private fun LocationTracker.isLocationFresh(maxAgeMs: Long) = isFresh(maxAgeMs)
private fun StreamFragment.resetStreamAction() = ResetStreamAction(this, null).invoke(null, null)
private fun StreamFragment.showSavingLocationAction() = ShowSavingLocationAction(this, null).invoke(null, null)
private fun StreamFragment.showConnectingVideoAction() = ShowConnectingVideoAction(this, null).invoke(null, null)
private suspend fun StreamFragment.waitForPreview() = WaitForPreview(this).run()
private fun bringControlsToFront(root: View) = StreamFragment.refreshControls(root)
private fun StreamFragment.resetStreamStateAction() = ResetStreamStateAction(this, null).invoke(null, null)
private fun StreamFragment.shareCardCoroutine() = ShareCardCoroutine(this, null).invoke(null, null)
private suspend fun StreamFragment.fragmentRefresher() = FragmentRefresher(this).refresh()
private fun StreamFragment.refreshStatusCoroutine() = RefreshStatusCoroutine(this, null).invoke(null, null)
private suspend fun StreamFragment.deferredRefreshCoroutine() = DeferredRefreshCoroutine(this).run()
