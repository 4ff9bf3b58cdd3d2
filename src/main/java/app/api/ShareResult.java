/*
 * Base for ShareIdle, ShareSuccess and ShareError; callers tell them apart with instanceof.
 * They are also the auth/me outcome (Unauthorized, AuthMeSuccess, HttpErrorResult); sealed, so a
 * Kotlin when over the three is complete.
 */
package app.api;

public abstract sealed class ShareResult permits ShareIdle, ShareSuccess, ShareError {
}
