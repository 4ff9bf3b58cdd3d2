/*
 * Deletes the signed-in account on the server once the user has confirmed it (DialogActionListener
 * kind 2, from ProfileClickListener mode 1) through AuthManager.DeleteAccountCoroutine, which also
 * ends the local session. On success the profile switches to the signed-out layout with a toast;
 * on failure the error is toasted and the account stays.
 */
package app.stream

import app.auth.DeleteAccountCoroutine
import com.solvorio.R
import kotlinx.coroutines.CoroutineScope

class DeleteAccountTask(private val fragment: ProfileFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val (ok, error) = fragment.authManager.DeleteAccountCoroutine()
        if (!fragment.isAdded) return
        if (ok) {
            ProfileFragment.showGuestState(fragment)
            fragment.showToast(fragment.getString(R.string.profile_account_deleted))
        } else {
            fragment.showErrorToast(error ?: fragment.getString(R.string.profile_delete_failed))
        }
    }
}
