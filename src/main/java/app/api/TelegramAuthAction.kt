/*
 * Handles the switchcamapp://auth?token=… link: the token is turned into a signed-in session
 * (AuthManager.ApplySessionCoroutine checks it with the server and stores the session), then the
 * user sees a toast and the profile screen, rebuilt so that it shows the signed-in state. A token
 * the server does not accept ends in a toast with the reason. The last constructor parameter is
 * the continuation slot of the compiled form and is not used.
 */
package app.api

import android.widget.Toast
import app.auth.ApplySessionCoroutine
import app.auth.AuthManager
import com.solvorio.MainActivity
import com.solvorio.R
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

class TelegramAuthAction(
    val activity: MainActivity,
    val token: String,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val (user, error) = AuthManager(activity).ApplySessionCoroutine(token)
        if (activity.isFinishing || activity.isDestroyed) return
        if (user == null) {
            Toast.makeText(activity, error ?: activity.getString(R.string.telegram_auth_link_failed), Toast.LENGTH_LONG).show()
            return
        }
        Toast.makeText(activity, R.string.telegram_auth_link_success, Toast.LENGTH_SHORT).show()
        activity.profileFragment?.let { profile ->
            if (profile.isAdded) {
                activity.supportFragmentManager.beginTransaction().detach(profile).attach(profile).commitNow()
            }
        }
        activity.showProfileScreen()
    }
}
