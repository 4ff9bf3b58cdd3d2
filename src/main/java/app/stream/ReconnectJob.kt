/*
 * One reconnect attempt of a dropped live stream: stops the broken publish (keeping its URL) and
 * publishes to the same URL again. Returns whether the publish is running again.
 */
package app.stream

import app.rtmp.RtmpStreamPublisher

internal object ReconnectJob {
    suspend fun execute(publisher: RtmpStreamPublisher): Boolean {
        val url = publisher.activeUrl ?: return false
        publisher.stopStream(null, true)
        return publisher.startStream(url)
    }
}
