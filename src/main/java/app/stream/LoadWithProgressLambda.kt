/*
 * Shows the marker spinner, fetches a device snapshot on the IO dispatcher, then publishes the
 * active markers and reapplies filters.
 * LoadWithProgressLambda is the same load as a coroutine block that Java code launches (the map's
 * reload button).
 */
package app.stream

import android.view.View
import app.api.ApiService
import app.map.MapStreamPoint
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MapFragment.loadWithProgress() {
    progressMarkers.visibility = View.VISIBLE
    val snapshot =
        withContext(Dispatchers.IO) {
            ApiService().getMapDevicesSnapshot()
        }
    // A detached fragment returns early, skipping its state and leaving the spinner unchanged.
    if (!isAdded) return
    @Suppress("UNCHECKED_CAST")
    markers = snapshot.active as List<MapStreamPoint>
    applyFilters(snapshot.activeCount)
    progressMarkers.visibility = View.GONE
}

/** Runs loadWithProgress for the fragment when launched; the continuation argument is unused. */
class LoadWithProgressLambda(
    private val fragment: MapFragment,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.loadWithProgress()
    }
}
