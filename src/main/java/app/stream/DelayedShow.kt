/*
 * After 180 ms, runs the permission check only if the fragment is still attached and not yet live.
 */
package app.stream

import kotlinx.coroutines.delay

internal class DelayedShow(private val fragment: StreamFragment) {
    suspend fun run() {
        delay(180)
        if (!fragment.isAdded || fragment.isLive) return
        fragment.checkPermissionsBeforeStart()
    }
}
