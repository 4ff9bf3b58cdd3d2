/*
 * Loads the search sheet's stream list: the live and past broadcasts from
 * ApiService.getActiveStreamsList (fetched on the IO dispatcher), with the viewer counts filled in
 * item by item through BulkRequestRunner when the list came without them. The result replaces
 * rawStreams, the pull-to-refresh spinner stops and MainActivity.applyFilters redraws the list
 * with the sheet's current filters. A failed load leaves an empty list. It serves both the
 * sheet's first load and every pull-to-refresh (StreamRefreshJob); the last constructor parameter
 * is the continuation slot of the compiled form and is not used.
 */
package app.api

import android.util.Log
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.solvorio.MainActivity
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

class StreamLoadJob(
    val rawStreams: Ref.ObjectRef<List<StreamListItem>>,
    val activity: MainActivity,
    val refreshLayout: SwipeRefreshLayout,
    val dialog: AlertDialog,
    val searchEdit: EditText,
    val showClosed: Ref.BooleanRef,
    val selectedSource: Ref.ObjectRef<String>,
    val selectedTopics: LinkedHashSet<String>,
    val selectedSort: Ref.IntRef,
    val showOffline: Ref.BooleanRef,
    val hashRandomCache: LinkedHashMap<String, Double>,
    val filteredStreams: Ref.ObjectRef<List<StreamListItem>>,
    val adapter: ScreenHelper,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val items: List<StreamListItem> = try {
            withContext(Dispatchers.IO) {
                val api = ApiService()
                val load = api.getActiveStreamsList()
                @Suppress("UNCHECKED_CAST")
                val listed = load.items as List<StreamListItem>
                if (load.viewersIncluded || listed.isEmpty()) {
                    listed
                } else {
                    coroutineScope { BulkRequestRunner(listed, api).run(this) }
                        .mapIndexed { index, counted -> counted as? StreamListItem ?: listed[index] }
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w("StreamSearch", "stream list load failed", e)
            emptyList()
        }
        rawStreams.element = items
        refreshLayout.isRefreshing = false
        MainActivity.applyFilters(
            searchEdit, rawStreams, showClosed, selectedSource, selectedTopics, selectedSort,
            showOffline, hashRandomCache, filteredStreams, adapter,
        )
    }
}
