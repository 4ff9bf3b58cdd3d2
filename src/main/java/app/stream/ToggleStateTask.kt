/*
 * The stop action of the live button (MainActivity launches it on the live screen's ioScope): it
 * stops the running stream on the main thread, where StreamFragment.stopStream updates its views.
 */
package app.stream

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

class ToggleStateTask(
    private val fragment: StreamFragment,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        withContext(Dispatchers.Main) { fragment.stopStream() }
    }
}
