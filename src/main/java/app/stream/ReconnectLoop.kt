/*
 * Retries a dropped live stream on the main thread until it reconnects, the stream stops, the
 * scope is cancelled or the attempts run out. Premium accounts retry without limit, and others at
 * most five times. When the attempts run out, it stops the stream, shows a failure notice and
 * logs the best error detail.
 */
package app.stream

import android.util.Log
import app.auth.AuthManager
import app.model.AccountTier
import app.rtmp.RtmpStreamPublisher
import com.solvorio.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

internal class ReconnectLoop(
    private val scope: CoroutineScope,
    private val fragment: StreamFragment,
    private val message: String
) {
    suspend fun run() {
        // Any failure while reading the account tier is treated as non-premium.
        val isPremium = try {
            AuthManager(
                fragment.requireContext()
            ).status == AccountTier.PREMIUM
        } catch (e: Exception) {
            false
        }

        while (fragment.isLive && scope.isActive &&
            (isPremium || fragment.reconnectCount < 5)) {

            val attemptNum = fragment.reconnectCount + 1
            if (isPremium) {
                fragment.showNotice(fragment.getString(R.string.stream_reconnecting_premium), false)
            } else {
                fragment.showNotice(
                    fragment.getString(R.string.stream_reconnecting_attempt, attemptNum, 5),
                    false
                )
            }

            if (fragment.reconnectCount > 0) {
                // The first attempt runs at once, and later ones wait using the backoff table. For
                // example, reconnectCount 3 uses index 2, and counts of 5 or more use index 4.
                val backoffIndex = kotlin.math.min(fragment.reconnectCount - 1, 4)
                delay(StreamFragment.RECONNECT_BACKOFF_MS[backoffIndex])
            }

            // Re-checked after the delay because the stream may have been stopped while waiting.
            if (!fragment.isLive) return

            var reconnected = false
            try {
                val publisher = fragment.publisher
                if (publisher != null) {
                    reconnected = withContext(Dispatchers.Main) {
                        ReconnectJob.execute(publisher)
                    }
                }
            } catch (e: CancellationException) {
                // The scope was cancelled: the loop just ends, leaving the stream as it is.
                throw e
            } catch (e: Exception) {
                Log.w("StreamFragment", "session reconnect failed", e)
            }

            fragment.reconnectCount++
            if (reconnected) {
                fragment.publisher?.let { RtmpStreamPublisher.attachTextureView(it, fragment.liveTexture) }
                return
            }
        }

        if (!fragment.isLive) return

        // Prefers the publisher's last error, then the passed message, then the generic failure
        // text.
        val detail = fragment.publisher?.lastError.takeIf { !it.isNullOrBlank() }
            ?: message.takeIf { it.isNotBlank() }
            ?: fragment.getString(R.string.stream_reconnect_failed)
        // The stop hides the notice line, so the failure notice comes after it.
        StreamFragment.stopStreamAndReset(fragment, false)
        fragment.showNotice(fragment.getString(R.string.stream_reconnect_failed), true)
        Log.w("StreamFragment", "reconnect exhausted: $detail")
    }
}
