/*
 * Logs out on the IO dispatcher, then switches the profile to guest state; any exception but a
 * cancellation becomes an error toast instead.
 */
package app.stream

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class LogoutTask(
    private val owner: ProfileFragment
) {
    suspend fun run() {
        try {
            val authManager = owner.authManager
            withContext(Dispatchers.IO) {
                logoutSession(authManager)
            }
            ProfileFragment.showGuestState(owner)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            owner.showErrorToast("Logout error: ${e.message}")
        }
    }
}
