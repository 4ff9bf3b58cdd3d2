/*
 * Delegates directly to the stream fragment's suspending loadOnBackground call.
 */
package app.stream

internal class FragmentRefresher(private val fragment: StreamFragment) {
    suspend fun refresh() {
        fragment.loadOnBackground()
    }
}
