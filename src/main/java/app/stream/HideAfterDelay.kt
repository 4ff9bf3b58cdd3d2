/*
 * Waits five seconds, then hides the camera selector with an animation.
 */
package app.stream

import kotlinx.coroutines.delay

internal class HideAfterDelay(
    private val fragment: StreamFragment
) {
    suspend fun run() {
        delay(5000L)
        fragment.hideCameraSelector(animate = true)
    }
}
