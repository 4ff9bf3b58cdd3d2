/*
 * The account tier stored in auth_prefs ("status", by name): GUEST for no account, LITE for a
 * signed-in account, PREMIUM for an account whose server flag is_premium is set. The live screen
 * names the signed-in non-premium tier USER; that is LITE under a second name. app.auth and
 * app.account name this class too, through type aliases.
 */
package app.model

enum class AccountTier {
    GUEST,
    LITE,
    PREMIUM;

    companion object {
        /** The live screen's name for the signed-in, non-premium tier. */
        @JvmField
        val USER = LITE
    }
}
