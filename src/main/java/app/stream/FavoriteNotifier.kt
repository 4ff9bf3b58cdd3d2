/*
 * Switches the notification flag of one favorite through the repository and reports the outcome
 * with a toast. Both toasts appear only while the fragment is still attached.
 */
package app.stream

import android.widget.Toast
import app.api.Favorite
import app.api.FavoritesRepository
import com.solvorio.R
import java.util.concurrent.CancellationException

internal class FavoriteNotifier(
    private val fragment: MapFragment,
    private val item: Favorite,
) {
    suspend fun notify() {
        try {
            val repo = FavoritesRepository(fragment.requireContext())

            // Sends the inverse of the stored flag, so true becomes false and false becomes true.
            repo.executeWithAuth(
                item = item,
                notifications = !item.notifications
            )

            if (fragment.isAdded) {
                Toast.makeText(
                    fragment.requireContext(),
                    R.string.favorite_notification_saved,
                    Toast.LENGTH_SHORT
                ).show()
            }
        } catch (ce: CancellationException) {
            // Cancellation is rethrown so the coroutine ends without the error toast.
            throw ce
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
