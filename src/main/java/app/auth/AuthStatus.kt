/*
 * Outcome of checking the stored session against the server (AuthManager.fetchRemoteStatus):
 * no session, session expired (401), local account confirmed (OK), local account rewritten from
 * the server (UPDATED), or the check failed (ERROR). The order matters: the profile screen tests
 * ordinal 1 for an expired session and the switch tables expect OK at ordinal 2.
 */
package app.auth

enum class AuthStatus {
    NO_SESSION,
    SESSION_EXPIRED,
    OK,
    UPDATED,
    ERROR
}

/** The name most callers use for [AuthStatus]. */
typealias ConnectionStatus = AuthStatus
