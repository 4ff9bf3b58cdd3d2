/*
 * Outcome of asking the stream server for a publish session: the RTMP URL to publish to, or the
 * reason there is none.
 */
package app.api

sealed class PublishResult {
    data class Success(val publishUrl: String) : PublishResult()
    data class Error(val message: String) : PublishResult()
}
