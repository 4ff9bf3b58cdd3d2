/*
 * Checks the remote session status; an expired session drops the profile to guest state with a
 * toast. Otherwise the account is synced and either the user or the guest state is shown.
 */
package app.stream

import app.auth.ConnectionStatus
import com.solvorio.R

internal class SessionExpiryCheck(
    private val owner: ProfileFragment
) {
    suspend fun run() {
        val authManager = owner.authManager
        val status = authManager.fetchRemoteStatus()
        
        if (status == ConnectionStatus.SESSION_EXPIRED) {
            if (owner.isAdded) {
                ProfileFragment.showGuestState(owner)
                owner.showErrorToast(owner.getString(R.string.profile_session_expired))
            }
            return
        }

        val user = owner.authManager.syncAccount()
        // The shown state only changes while the fragment is still attached.
        if (user != null && owner.isAdded) {
            ProfileFragment.showUserState(owner, user)
        } else if (owner.isAdded) {
            ProfileFragment.showGuestState(owner)
        }
    }
}
