/*
 * Removes a favorite and, on success, drops its device ids from the fragment's favorite ids and
 * refreshes the state, the markers and the favorites list. Failure in either stage ends in an
 * error toast if the fragment is still attached. FavoriteUpdateLambda is the same call as a
 * coroutine block that Java code launches (the favorite dialog's remove button).
 */
package app.stream

import android.widget.Toast
import app.api.Favorite
import app.api.FavoritesRepository
import com.solvorio.R
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.CancellationException

internal suspend fun updateFavorite(
    repository: FavoritesRepository,
    favorite: Favorite,
    fragment: MapFragment,
) {
    val updated =
            try {
                repository.updateFavorite(favorite)
                true
            } catch (cause: CancellationException) {
                throw cause
            } catch (_: Exception) {
                false
            }

    if (updated) {
        try {
            fragment.requestCounter++
            fragment.favoriteIds = fragment.favoriteIds - favorite.deviceIds.filterIsInstance<String>().toSet()
            fragment.refreshFavoriteState()
            fragment.refreshMarkers()
            fragment.loadFavoriteMarkers()
            // Only this return skips the toast; an exception in any refresh step still shows it,
            // even though the repository update succeeded.
            return
        } catch (cause: CancellationException) {
            throw cause
        } catch (_: Exception) {
            // Fall through to user-visible error handling.
        }
    }

    if (fragment.isAdded) {
        Toast.makeText(
                fragment.requireContext(),
                R.string.favorites_error,
                Toast.LENGTH_LONG,
        ).show()
    }
}

/** Runs updateFavorite when launched; the continuation argument is unused. */
class FavoriteUpdateLambda(
    private val repository: FavoritesRepository,
    private val favorite: Favorite,
    private val fragment: MapFragment,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        updateFavorite(repository, favorite, fragment)
    }
}
