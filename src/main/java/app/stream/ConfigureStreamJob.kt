/*
 * Pushes the live stream's share card (the title and description stored in device_prefs, else the
 * reserved premium name) to the server with the account's token, through the share-link call of
 * ApiService (share/create), marking the stream live. Launched by ShareCardCoroutine on ioScope.
 */
package app.stream

import android.content.Context
import android.util.Log
import app.api.ApiService
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

class ConfigureStreamJob(
    @Suppress("UNUSED_PARAMETER") context: Context,
    private val streamName: String,
    private val premiumName: String?,
    private val token: String,
    private val title: String?,
    private val description: String?,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val result = ApiService().createShareLink(
            streamName, title?.trim()?.ifEmpty { null } ?: premiumName, description, token, true, null
        )
        if (!result.success) Log.w("StreamFragment", "share card not saved for $streamName: ${result.errorMessage}")
    }
}
