/*
 * Runs a Google credential login off the main thread and then signs the sign-in client out. It
 * then shows either the signed-in user or an error toast on the profile fragment.
 */
package app.stream

import app.auth.LoginWithGoogleCoroutine
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.solvorio.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class LoginResultHandler(
    private val owner: ProfileFragment,
    private val credentials: String
) {
    suspend fun run() {
        val authManager = owner.authManager
        val (resultUser, resultError) = withContext(Dispatchers.IO) {
            authManager.LoginWithGoogleCoroutine(credentials)
        }
        
        val signInClient = GoogleSignIn.getClient(
            owner.requireContext(),
            ProfileFragment.buildGoogleSignInOptions(owner)
        )
        // Sign-out runs whether or not the login succeeded, and before either result is shown.
        signInClient.signOut()
        
        if (resultUser != null) {
            ProfileFragment.showUserState(owner, resultUser)
            owner.showToast(owner.getString(R.string.profile_login_success))
        } else {
            // Falls back to the generic failure text when no error message came back.
            owner.showErrorToast(resultError ?: owner.getString(R.string.profile_login_failed))
        }
    }
}
