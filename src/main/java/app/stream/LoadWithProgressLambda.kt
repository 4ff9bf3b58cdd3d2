/*
 * Shows the marker spinner, fetches a device snapshot on the IO dispatcher, then publishes the
 * active markers and reapplies filters.
 */
package app.stream

import android.view.View
import app.api.FetchMapDevicesSnapshot
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MapFragment.loadWithProgress() {
    progressMarkers.visibility = View.VISIBLE
    val snapshot =
        withContext(Dispatchers.IO) {
            withContext(Dispatchers.IO) { FetchMapDevicesSnapshot(MAX_ACTIVE_PER_REQUEST) }
        }
    // A detached fragment returns early, skipping its state and leaving the spinner unchanged.
    if (!isAdded) return
    markers = snapshot.active
    applyFilters(snapshot.activeCount)
    progressMarkers.visibility = View.GONE
}
