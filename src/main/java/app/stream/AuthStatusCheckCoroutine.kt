/*
 * Checks sign-in state for ProfileFragment in two stages. It first draws whatever syncAccount
 * returns, then asks fetchRemoteStatus and redraws from that answer. A null account, or any
 * exception, leaves the fragment in the guest state.
 */
package app.stream

import android.util.Log
import com.solvorio.R

class AuthStatusCheckCoroutine(val profileFragment: ProfileFragment) {

    suspend fun run() {
        try {
            val cachedUser = profileFragment.authManager.syncAccount()
            if (cachedUser == null) {
                profileFragment.showGuestState()
                return
            }
            profileFragment.showUserState(cachedUser)

            val status = profileFragment.authManager.fetchRemoteStatus()
            // Only the status with ordinal 1 drops back to guest with the expired-session toast.
            // Every other status re-reads the account and redraws it. Both paths check isAdded
            // because the fragment may have been detached during the remote call.
            when (status.ordinal) {
                1 -> {
                    if (profileFragment.isAdded) {
                        profileFragment.showGuestState()
                        profileFragment.showErrorToast(profileFragment.getString(R.string.profile_session_expired))
                    }
                }
                else -> {
                    val user = profileFragment.authManager.syncAccount()
                    if (user != null && profileFragment.isAdded) {
                        profileFragment.showUserState(user)
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("ProfileFragment", "Error checking auth status", e)
            profileFragment.showGuestState()
        }
    }
}
