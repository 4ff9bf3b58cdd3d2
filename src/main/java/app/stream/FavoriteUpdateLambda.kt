/*
 * Saves a favorite and, on success, updates the fragment's favorite ids, state and markers.
 * Failure in either stage ends in an error toast if the fragment is still attached.
 */
package app.stream

import android.widget.Toast
import app.api.Favorite
import app.api.FavoritesRepository
import com.solvorio.R
import D3.y_2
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
            fragment.favoriteIds = y_2.M(fragment.favoriteIds, favorite.deviceIds)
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
