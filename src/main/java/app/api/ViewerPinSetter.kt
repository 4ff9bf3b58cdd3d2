/*
 * Sets or clears the viewer PIN of a stream for the signed-in account (ViewerPinCoroutine clears
 * it with clear = true and no PIN). It runs ApiService.setViewerPin, the viewer-pin call, and
 * returns (ok, error message).
 */
package app.api

class ViewerPinSetter(
    private val deviceId: String,
    private val token: String,
    private val streamName: String?,
    private val clear: Boolean,
    private val pin: String?
) {
    suspend fun run(): Pair<Boolean, String?> =
        ApiService().setViewerPin(deviceId, streamName.orEmpty(), token, clear, pin.orEmpty())
}
