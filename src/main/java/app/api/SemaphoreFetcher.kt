/*
 * Fills in the viewer count of one search-list item for BulkRequestRunner, holding one permit of
 * the shared semaphore while it asks the server (GET stream/viewers?deviceId=, beside the other
 * stream calls) for the device's "viewers". A failed request leaves the item as it was.
 */
package app.api

import android.util.Log
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import okhttp3.Request
import org.json.JSONObject
import java.net.URLEncoder

class SemaphoreFetcher(
    private val semaphore: Semaphore,
    private val item: StreamListItem,
    private val service: ApiService
) {
    suspend fun run(): StreamListItem = semaphore.withPermit {
        try {
            val request = Request.Builder()
                .url("https://service.example/api/stream/viewers?deviceId=" + URLEncoder.encode(item.deviceId, "UTF-8"))
                .get()
                .addHeader("Accept", "application/json")
                .build()
            ApiService.lazyClient.value.newCall(request).execute().use { response ->
                val text = response.body?.string().orEmpty()
                if (!response.isSuccessful) return@use item
                val (viewers, present) = ApiService.parseViewers(service, JSONObject(text))
                if (present) StreamListItem.withViewers(item, viewers) else item
            }
        } catch (e: Exception) {
            Log.w("APIService", "⚠️ viewer count error for ${item.deviceId}: ${e.message}")
            item
        }
    }
}
