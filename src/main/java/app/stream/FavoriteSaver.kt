/*
 * Adds one device to the favorites or removes the favorite that already holds it, then updates
 * the map fragment's favorite IDs and display. All of this runs under the fragment's shared
 * favoriteMutex, so two saves cannot read and write the favorite set at once. Cancellation
 * propagates, and any other failure shows an error toast only while the fragment is attached.
 */
package app.stream

import android.widget.Toast
import app.api.FavoritesRepository
import com.solvorio.R
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

internal class FavoriteSaver(
    private val fragment: MapFragment,
    private val initialId: String,
    private val initialType: String,
) {
    suspend fun save() {
        try {
            // The lock covers both the sync read and the write-back, so favoriteIds comes from one
            // consistent snapshot.
            fragment.favoriteMutex.withLock {
                val repo = FavoritesRepository(fragment.requireContext())
                val favorites = repo.syncFavorites()
                val existing = favorites.firstOrNull { fav ->
                    fav.deviceIds.contains(initialId)
                }
                // Collects every device ID across all favorites; for example, {a,b} plus new ID c
                // gives favoriteIds {a,b,c}.
                val previousDeviceIds = favorites.flatMap { it.deviceIds.filterIsInstance<String>() }.toSet()
                if (existing == null) {
                    withContext(Dispatchers.IO) {
                        repo.addFavorite(
                            deviceId = initialId,
                            displayName = initialType,
                        )
                    }
                    fragment.favoriteIds = previousDeviceIds + initialId
                    Toast.makeText(
                        fragment.requireContext(),
                        R.string.favorite_saved,
                        Toast.LENGTH_SHORT
                    ).show()
                    // The counter is bumped before the refreshes so they run against the new
                    // request count.
                    fragment.requestCounter++
                    fragment.refreshFavoriteState()
                    fragment.refreshMarkers()
                } else {
                    // An existing favorite is removed, with no add call, so a second tap on the
                    // star takes the device out of the favorites again.
                    repo.updateFavorite(existing)
                    fragment.favoriteIds = previousDeviceIds - existing.deviceIds.filterIsInstance<String>().toSet()
                    fragment.requestCounter++
                    fragment.refreshFavoriteState()
                    fragment.refreshMarkers()
                }
            }
        } catch (e: CancellationException) {
            // Rethrowing cancellation keeps a cancelled save from showing the error toast.
            throw e
        } catch (_: Exception) {
            if (fragment.isAdded) {
                Toast.makeText(
                    fragment.requireContext(),
                    R.string.favorites_error,
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }
}
