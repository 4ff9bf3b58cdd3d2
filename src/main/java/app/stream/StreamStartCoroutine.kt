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

import android.util.Log
import app.api.InternetProbe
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
        withContext(Dispatchers.Main) { ShowPreparingCoroutine(this@startStreamCoroutine, null).invoke(this, null) }

        // Connectivity check on the IO dispatcher
        val context = requireContext()
        // internetProbe runs on the IO dispatcher. A false result returns before any account or
        // location work starts.
        val online = withContext(Dispatchers.IO) { InternetProbe(context, null).invoke(this, null) as Boolean }
        if (!online) {
            withContext(Dispatchers.Main) { RefreshPreviewCoroutine(this@startStreamCoroutine, null).invoke(this, null) }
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
            withContext(Dispatchers.Main) { RefreshSettingsCoroutine(this@startStreamCoroutine, null).invoke(this, null) }
            showNotice(getString(R.string.stream_blocked_location_off), error = true)
            return
        }

        // Block streaming if location updates cannot be started
        if (!gpsService.startLocationUpdates(requestContinuousUpdates = true)) {
            withContext(Dispatchers.Main) { RefreshUiCoroutine(this@startStreamCoroutine, null).invoke(this, null) }
            showNotice(getString(R.string.stream_blocked_location_updates), error = true)
            return
        }

        withContext(Dispatchers.Main) { ShowPreparingLocationAction(this@startStreamCoroutine, null).invoke(this, null) }

        // A fix within the 30_000 threshold counts as fresh, which skips the restart below.
        val hasFreshLocation = gpsService.isFresh(30_000)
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
            withContext(Dispatchers.Main) { ResetStreamAction(this@startStreamCoroutine, null).invoke(this, null) }
            showNotice(getString(R.string.stream_blocked_no_gps_fix), error = true)
            return
        }

        withContext(Dispatchers.Main) { ShowSavingLocationAction(this@startStreamCoroutine, null).invoke(this, null) }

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
        withContext(Dispatchers.Main) { ShowConnectingVideoAction(this@startStreamCoroutine, null).invoke(this, null) }

        // Reset stats just before publishing
        sessionCounter.set(0)
        // Both counters are zeroed before publishing, so the new session's stats start from zero.
        trafficCounter.set(0)

        // Start publishing and wait for the result
        val success = try {
            withContext(Dispatchers.Main) { WaitForPreview(this@startStreamCoroutine).run() }
        } finally {
            // Because this is a finally block, the stream state is reset whether waitForPreview
            // returns or throws, before either the result branch or the outer catch runs.
            withContext(Dispatchers.Main) { ResetStreamStateAction(this@startStreamCoroutine, null).invoke(this, null) }
        }
        if (success) {
            isLive = true
            // Uses the publisher's mic state when a publisher exists, and otherwise
            // isMicrophoneEnabled.
            setMicrophoneEnabled(publisher?.micEnabled ?: isMicrophoneEnabled())

            // Update UI to LIVE state
            updateMicButton()
            restoreSettings()
            view?.let { StreamFragment.bringControlsToFront(it) }
            viewersCount = 0
            resetCounters()
            updateTrafficStats(0L, 0.0)
            updateViewerNotification(viewersCount)
            // Let the main activity's LIVE indicator follow the stream state
            (activity as? MainActivity)?.apply {
                isStreaming = true
                updateLiveIndicators()
            }

            withContext(Dispatchers.Main) { ShareCardCoroutine(this@startStreamCoroutine, null).invoke(this, null) }
            applyKeepAwake()

            // Start periodic updates
            ioScope.launch { streamStatusUpdater() }
            Log.d("StreamFragment", "\u2705 Stream started successfully")

        } else {
            withContext(Dispatchers.Main) { FragmentRefresher(this@startStreamCoroutine).refresh() }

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
        withContext(Dispatchers.Main) { RefreshStatusCoroutine(this@startStreamCoroutine, null).invoke(this, null) }
        // Location updates are stopped here only when the stream never went live. An exception
        // thrown after isLive became true leaves them running.
        if (!isLive) {
            gpsService.stopLocationUpdates()
            withContext(Dispatchers.Main) { DeferredRefreshCoroutine(this@startStreamCoroutine).run() }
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
