/*
 * Resolves a share token on the IO dispatcher. It then opens the viewer for the resolved device,
 * or clears the pending state and reports not_found to any waiting selection callback.
 */
package app.stream

import app.api.ResolveShareToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ItemLoader(
    private val itemId: String,
    private val fragment: MapFragment,
) {
    suspend fun load() {
        val resolved = withContext(Dispatchers.IO) {
            ResolveShareToken(
                token = itemId,
            ).invoke()
        }
        // If another item became pending during the lookup, this result is dropped and the map is
        // loaded instead.
        if (fragment.pendingStreamToken != itemId) {
            fragment.loadInProgress = false
            fragment.loadMap()
            return
        }
        if (resolved != null) {
            fragment.openViewerWhenReady(
                deviceId = resolved.deviceId,
                name = resolved.displayName,
                onDenied = ErrorToastCallback(
                    fragment,
                    2,
                ),
            )
            // loadInProgress is left set here.
        } else {
            fragment.loadInProgress = false
            fragment.pendingStreamToken = null
            // The callback is cleared before it is invoked, so it is no longer pending when it
            // runs.
            val selectionCallback = fragment.pendingStreamCallback
            fragment.pendingStreamCallback = null
            selectionCallback?.invoke(false, "not_found")
        }
    }
}
