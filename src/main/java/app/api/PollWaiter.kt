/*
 * Suspends until target.isFresh(timeoutMs) returns true, checking again every 350 ms; timeoutMs is
 * only passed through to isFresh.
 */
package app.api

import kotlinx.coroutines.delay

class PollWaiter(
    private val target: LocationProvider,
    private val timeoutMs: Long
) {
    suspend fun run() {
        while (true) {
            val fresh = target.isFresh(timeoutMs)
            if (fresh) {
                return
            } else {
                delay(350)
            }
        }
    }
}
