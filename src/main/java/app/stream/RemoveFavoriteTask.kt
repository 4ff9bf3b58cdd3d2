/*
 * The remove button of a favourite stream's details (TopicToggleAction kind 1): removes the
 * favourite, drops its device ids from the map's favourite ids, refreshes the stars and markers,
 * and shows the stream's details again, now without the favourite. A failure shows the
 * favourites error toast while the fragment is attached. Java launches it as a coroutine block;
 * the continuation argument is unused.
 */
package app.stream

import android.widget.Toast
import app.api.Favorite
import app.api.FavoritesRepository
import app.api.StreamListItem
import com.solvorio.R
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

class RemoveFavoriteTask(
    private val favorite: Favorite,
    private val repository: FavoritesRepository,
    private val item: StreamListItem,
    private val fragment: MapFragment,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            repository.updateFavorite(favorite)
        } catch (ce: CancellationException) {
            throw ce
        } catch (_: Exception) {
            if (fragment.isAdded) {
                Toast.makeText(fragment.requireContext(), R.string.favorites_error, Toast.LENGTH_LONG).show()
            }
            return
        }
        fragment.requestCounter++
        fragment.favoriteIds = fragment.favoriteIds - favorite.deviceIds.filterIsInstance<String>().toSet()
        fragment.refreshFavoriteState()
        fragment.refreshMarkers()
        fragment.loadMarkerDetails(item)
    }
}
