/*
 * Runs DetailFragment's background load as a suspend call for the given fragment.
 */
package app.stream

import app.stream.StreamFragment as DetailFragment

class DeferredRefreshCoroutine(val fragment: DetailFragment) {

    suspend fun run() {
        DetailFragment.loadOnBackground(fragment)
    }
}
