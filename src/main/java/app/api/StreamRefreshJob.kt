/*
 * Coroutine block for one (re)load of the search sheet's stream list: it shows the
 * pull-to-refresh spinner and runs the sheet's StreamLoadJob, which stops it again. Launched in
 * MainActivity's lifecycle scope when the sheet opens and by InputBinding on every pull. The last
 * constructor parameter is the continuation slot of the compiled form and is not used.
 */
package app.api

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

class StreamRefreshJob(
    val loadJob: StreamLoadJob,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        loadJob.refreshLayout.isRefreshing = true
        loadJob.invoke(scope)
    }
}
