/*
 * Runs one SemaphoreFetcher per item on the IO dispatcher inside the caller's scope and returns
 * all their results, with every fetcher sharing a single Semaphore.
 */
package app.api

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Semaphore

class BulkRequestRunner(
    private val items: List<StreamListItem>,
    private val config: ApiService
) {
    suspend fun run(scope: CoroutineScope): List<Any?> {
        // One semaphore shared by all items caps concurrent fetches at 8
        val semaphore = Semaphore(8)
        // awaitAll keeps input order, so result i belongs to items[i]; if any fetch throws,
        // awaitAll rethrows that failure.
        return items.map { item ->
            scope.async(Dispatchers.IO) {
                SemaphoreFetcher(
                    semaphore,
                    item, config
                ).run()
            }
        }.let { if (it.isEmpty()) emptyList() else it.awaitAll() }
    }
}
