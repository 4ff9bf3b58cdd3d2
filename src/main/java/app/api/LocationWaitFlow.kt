/*
 * The background service's wait for a location fix: ALTERNATE waits up to a timeout for a fix of
 * the tracker that is no older than a given age (LocationProvider.waitForLocation).
 */
package app.api

enum class LocationWaitFlow {
    ALTERNATE;

    suspend fun awaitResult(provider: LocationProvider, timeoutMs: Long, maxAgeMs: Long): Boolean =
        provider.waitForLocation(timeoutMs, maxAgeMs)
}
