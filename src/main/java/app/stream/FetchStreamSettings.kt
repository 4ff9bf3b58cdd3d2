/*
 * Opens the current top stream in the map's viewer (MainActivity.openMap): the top stream is
 * fetched on the IO dispatcher (ApiService.getTopStream) and handed to
 * MapFragment.openViewerWhenReady with the caller's callback. Without a top stream the callback
 * gets (false, "empty"), when the request itself fails (false, "error"); UiCallback kind 1 turns
 * those into the matching toast. The last constructor parameter is the continuation slot of the
 * compiled form and is not used.
 */
package app.stream

import app.api.ApiService
import app.api.UiCallback
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FetchStreamSettings(
    val callback: UiCallback,
    val map: MapFragment,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val top = try {
            withContext(Dispatchers.IO) { ApiService().getTopStream() }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            callback.invoke(false, "error")
            return
        }
        val deviceId = top?.deviceId
        if (deviceId.isNullOrBlank()) {
            callback.invoke(false, "empty")
            return
        }
        map.openViewerWhenReady(deviceId, top.displayName ?: deviceId, callback)
    }
}
