/*
 * Runs StreamFragment's background load as a suspend call for the given fragment.
 */
package app.stream

class DeferredRefreshCoroutine(val fragment: StreamFragment) {

    suspend fun run() {
        StreamFragment.loadOnBackground(fragment)
    }
}
