/*
 * Launchable form of the Google sign-in step that SignInResultHandler starts with the ID token of
 * the chosen Google account: it runs LoginResultHandler, which signs in on the server, signs the
 * Google client out and shows the account or the error on the profile.
 */
package app.stream

import kotlinx.coroutines.CoroutineScope

class GoogleSignInCoroutine(
    private val fragment: ProfileFragment,
    private val idToken: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = LoginResultHandler(fragment, idToken).run()
}
