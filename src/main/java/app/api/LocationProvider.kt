/*
 * The app's location tracker (the live screen knows it as LocationTracker, the background service
 * as its gpsService). It registers LocationUpdater with the enabled GPS and network providers,
 * keeps the newest fix in lastLocation and in locationState, tells whether a fix is fresh, waits
 * for a fresh fix, and hands the fix out as the map the location-share calls read.
 */
package app.api

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.util.Log
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withTimeoutOrNull

typealias LocationTracker = LocationProvider

class LocationProvider(private val context: Context) {
    @JvmField var lastLocation: Location? = null
    @JvmField val locationState = MutableStateFlow<Location?>(null)
    /** When set, a provider's cached last fix counts as soon as it is fresh enough. */
    var preferCached = false
    var waitForFreshFix: Boolean by this::preferCached
    private val listener = LocationUpdater(this)
    private val manager: LocationManager?
        get() = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager

    private fun enabledProviders(): List<String> {
        val lm = manager ?: return emptyList()
        return listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .filter { runCatching { lm.isProviderEnabled(it) }.getOrDefault(false) }
    }

    fun isAnyProviderEnabled(): Boolean = enabledProviders().isNotEmpty()

    /**
     * Registers for fixes on every enabled provider: every 2 s while streaming
     * (requestContinuousUpdates), otherwise every 30 s or 50 m. False when no provider took it
     * (off, or no location permission).
     */
    @SuppressLint("MissingPermission")
    fun startLocationUpdates(requestContinuousUpdates: Boolean): Boolean {
        val lm = manager ?: return false
        val minTime = if (requestContinuousUpdates) 2_000L else 30_000L
        val minDistance = if (requestContinuousUpdates) 0f else 50f
        var registered = false
        for (provider in enabledProviders()) {
            try {
                lm.requestLocationUpdates(provider, minTime, minDistance, listener, Looper.getMainLooper())
                registered = true
            } catch (e: SecurityException) {
                Log.w("LocationTracker", "no permission for $provider", e)
            }
        }
        return registered
    }

    fun stopLocationUpdates() {
        manager?.removeUpdates(listener)
    }

    /** The newest cached fix of the providers, or null. */
    @SuppressLint("MissingPermission")
    fun fetchLastKnownLocation(): Location? {
        val lm = manager ?: return null
        return listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .mapNotNull { runCatching { lm.getLastKnownLocation(it) }.getOrNull() }
            .maxByOrNull { it.time }
    }

    /** Whether the last fix (or, with preferCached, a cached one) is at most maxAgeMs old. */
    fun isFresh(maxAgeMs: Long): Boolean {
        val now = System.currentTimeMillis()
        if (lastLocation?.let { now - it.time <= maxAgeMs } == true) return true
        if (preferCached) {
            val cached = fetchLastKnownLocation()
            if (cached != null && now - cached.time <= maxAgeMs) {
                lastLocation = cached
                locationState.value = cached
                return true
            }
        }
        return false
    }

    /** Waits up to timeoutMs for a fix no older than maxAgeMs. */
    suspend fun waitForLocation(timeoutMs: Long, maxAgeMs: Long): Boolean =
        withTimeoutOrNull(timeoutMs) { PollWaiter(this@LocationProvider, maxAgeMs).run() } != null

    /** The last fix as latitude, longitude, accuracy, timestamp and provider, or null. */
    fun getLocationData(): Map<String, Any>? {
        val location = lastLocation ?: return null
        return mapOf(
            "latitude" to location.latitude,
            "longitude" to location.longitude,
            "accuracy" to location.accuracy,
            "timestamp" to location.time,
            "provider" to (location.provider ?: "unknown")
        )
    }
}
