/*
 * Leaves a hint visible for 4.2 seconds, then fades it out over 220 ms and removes it from the
 * layout.
 */
package app.stream

import android.view.View
import android.widget.TextView
import kotlinx.coroutines.delay

internal class FadeOutHint(private val view: TextView) {
    suspend fun run() {
        delay(4200)
        view.animate().alpha(0f).setDuration(220).withEndAction { view.visibility = View.GONE }.start()
    }
}
