/*
 * Waits 350 ms, then asks the stream fragment to start streaming.
 */
package app.stream

import kotlinx.coroutines.delay

internal class DelayedRefresh(private val fragment: StreamFragment) {
    suspend fun run() {
        delay(350)
        fragment.tryStartStream()
    }
}
