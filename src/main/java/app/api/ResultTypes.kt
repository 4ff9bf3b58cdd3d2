/*
 * Names under which the request bodies refer to the app's result classes. The auth/me outcome
 * (Outcome) is ShareResult: AuthMeSuccess is ShareSuccess (the LoginResult), Unauthorized is
 * ShareIdle (a 401) and HttpErrorResult is ShareError (code and message). AuthFailure is
 * AuthError. AuthUser and AuthPayload build the LoginResult of a sign-in reply by field name.
 */
package app.api

typealias Outcome = ShareResult

typealias AuthMeSuccess = ShareSuccess

typealias Unauthorized = ShareIdle

typealias HttpErrorResult = ShareError

typealias AuthFailure = AuthError

/** A LoginResult built by the field names of the sign-in replies. */
fun AuthUser(
    token: String,
    email: String?,
    isPremium: Boolean,
    reservedStreamName: String? = null,
    reservedStreamNameProvided: Boolean = false
): LoginResult = LoginResult(token, email, isPremium, reservedStreamName, reservedStreamNameProvided)
