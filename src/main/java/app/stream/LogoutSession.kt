/*
 * Ends the session on this device (LogoutTask runs it on the IO dispatcher): the stored account and
 * token are wiped through AuthManager.clearSession. The server has no logout call, so no request is
 * made.
 */
package app.stream

import app.auth.AuthManager

fun logoutSession(authManager: AuthManager) {
    AuthManager.clearSession(authManager)
}
