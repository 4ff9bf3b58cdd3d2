/*
 * Tears down the current publisher stream on the main thread, reloads in the background when not
 * local, then zeroes the session counter and start time.
 */
package app.stream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class StartStreamAction(
    private val fragment: StreamFragment,
    private val isRetry: Boolean,
    private val isLocal: Boolean
) {
    suspend fun run() {
        fragment.hideConnecting()
        fragment.publisher?.let {
            withContext(Dispatchers.Main) {
                it.stopStream(null, isRetry)
            }
        }
        if (!isLocal) {
            fragment.loadOnBackground()
        }
        fragment.sessionCounter.set(0)
        fragment.sessionStartMillis.set(0L)
    }
}
