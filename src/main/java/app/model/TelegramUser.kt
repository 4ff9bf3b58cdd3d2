/*
 * The signed-in user as AuthManager keeps it in auth_prefs: a local id, the display name, the
 * e-mail, the account tier and the creation and last-login times. The profile screen reads the
 * same value as app.auth.AuthUser, by name and status.
 */
package app.model

data class TelegramUser(
    val id: String,
    val username: String,
    val email: String,
    val tier: AccountTier,
    val createdAt: Long,
    val lastLogin: Long
) {
    /** The profile screen's name for [username]. */
    val name: String get() = username

    /** The profile screen's name for [tier]. */
    val status: AccountTier get() = tier
}
