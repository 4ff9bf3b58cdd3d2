/*
 * Result of a sign-in call (e-mail code, Telegram, Google): AuthSuccess with the LoginResult, or
 * AuthError with a message. Sealed so that the app/auth callers' when over both cases is complete.
 */
package app.api;

public abstract sealed class AuthResult permits AuthSuccess, AuthError {
}
