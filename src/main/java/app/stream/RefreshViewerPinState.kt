/*
 * Fetches on the IO dispatcher whether a viewer PIN is enabled for a session. It then mirrors that
 * flag into the profile fragment's status, clear button and hint.
 */
package app.stream

import android.view.View
import com.solvorio.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class RefreshViewerPinState(
    private val owner: ProfileFragment,
    private val sessionId: String,
    private val pin: String
) {
    suspend fun run() {
        val enabled = withContext(Dispatchers.IO) {
            owner.loginRepository.fetchViewerPinStatus(sessionId, pin).getOrNull()?.enabled
        } ?: false
        // Skips the UI updates once the fragment is detached.
        if (!owner.isAdded) return
        owner.viewerPinEnabled = enabled
        owner.updateViewerPinStatus()
        owner.btnClearViewerPin.visibility = if (enabled) View.VISIBLE else View.GONE
        owner.tvViewerPinHint.text = owner.getString(
            if (enabled) R.string.profile_viewer_pin_hint_active else R.string.profile_viewer_pin_hint
        )
    }
}
