/*
 * Keeps a sign-in session in the "auth_prefs" store and derives a streaming identity for the
 * device from it. isLoggedIn needs both a user id and a token, status reads the stored tier only
 * while logged in, and isPremium and streamInstanceId branch on that tier. signIn writes the
 * profile and then the token, then checks the session with the server (fetchRemoteStatus, the
 * auth/me call) and returns the stored profile (syncAccount). The OTP requests reject blank input
 * and otherwise delegate to ApiService, turning any exception into a failure result. The sign-in,
 * session and delete calls run their bodies in the extension files of this package.
 */
package app.auth

import android.content.Context
import android.os.Build
import android.util.Log

import app.api.ApiService
import app.api.LoginResult
import app.model.AccountTier
import app.model.TelegramUser

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AuthManager(internal val context: Context) {

    companion object {
        /**
         * Wipes every auth key but removes only two keys from device_prefs, so stream_instance_id
         * survives and a later premium session reuses it.
         */
        fun clearSession(m: AuthManager) {
            m.prefs.edit().clear().apply()
            m.context.getSharedPreferences("device_prefs", Context.MODE_PRIVATE)
                .edit().remove("anonymous_device_id").remove("premium_stream_name").apply()
        }
    }

    internal val prefs = context.getSharedPreferences("auth_prefs", Context.MODE_PRIVATE)
    internal val repository = ApiService()
    val isLoggedIn: Boolean
        get() {
            // Values are trimmed, so a whitespace-only user id or token counts as missing.
            val userId = prefs.getString("user_id", null)?.trim().orEmpty()
            val token = prefs.getString("token", null)?.trim().orEmpty()
            return userId.isNotEmpty() && token.isNotEmpty()
        }
    /**
     * Both paid tiers count, GUEST does not, and a signed-out session gives false because status
     * is then null.
     */
    val isPremium: Boolean
        get() = status == AccountTier.LITE || status == AccountTier.PREMIUM

    // Null when signed out or when the stored status is not a known tier
    val status: AccountTier?
        get() {
            if (!isLoggedIn) return null
            // A missing key defaults to GUEST, and an unknown name makes valueOf throw, which
            // runCatching turns into null.
            return runCatching {
                val s = prefs.getString("status", "GUEST")
                AccountTier.valueOf(s ?: "GUEST")
            }.getOrNull()
        }
    /**
     * The getter writes prefs as a side effect: each branch tries device_prefs, then migrates a
     * value found in rtmp_prefs, then generates and persists a new id, so repeated reads return
     * the same value.
     */
    val streamInstanceId: String
        get() {
            val rtmpPrefs = context.getSharedPreferences("rtmp_prefs", Context.MODE_PRIVATE)
            val devicePrefs = context.getSharedPreferences("device_prefs", Context.MODE_PRIVATE)

            return if (isPremium) {
                var id = devicePrefs.getString("stream_instance_id", null)
                if (id.isNullOrEmpty()) {
                    id = rtmpPrefs.getString("stream_instance_id", null)
                    if (!id.isNullOrEmpty()) {
                        // Copying into device_prefs means later reads never fall back to
                        // rtmp_prefs.
                        devicePrefs.edit().putString("stream_instance_id", id).apply()
                    }
                }
                if (id.isNullOrEmpty()) {
                    // A legacy device id that was not auto-generated becomes the premium stream name
                    val legacy = devicePrefs.getString("device_id", null)
                    // Names starting with "android" match the generated pattern below and are
                    // skipped.
                    val safeLegacy = legacy?.takeIf {
                        it.isNotEmpty() && !it.startsWith("android")
                    }
                    if (!safeLegacy.isNullOrEmpty()) {
                        devicePrefs.edit().putString("premium_stream_name", safeLegacy).apply()
                    }
                }
                if (id.isNullOrEmpty()) {
                    // With MODEL "Pixel 7" and time 1700000012345, the modulus leaves 12345,
                    // giving "androidpixel712345"; the suffix has up to eight digits and no
                    // padding.
                    val pseudoName = "android${Build.MODEL.replace(" ", "").lowercase()}${System.currentTimeMillis() % 100000000}"
                    id = pseudoName
                    devicePrefs.edit().putString("stream_instance_id", id).apply()
                }
                id
            } else {
                var anonId = devicePrefs.getString("anonymous_device_id", null)
                if (anonId.isNullOrEmpty()) {
                    anonId = rtmpPrefs.getString("anonymous_device_id", null)
                    if (!anonId.isNullOrEmpty()) {
                        devicePrefs.edit().putString("anonymous_device_id", anonId).apply()
                    }
                }
                if (anonId.isNullOrEmpty()) {
                    // The random part is four digits in 1000..9999, giving for example
                    // "anon_12345_4821".
                    anonId = "anon_${System.currentTimeMillis() % 100000000}_${(1000..9999).random()}"
                    devicePrefs.edit().putString("anonymous_device_id", anonId).apply()
                }
                anonId
            }
        }

    /**
     * Returns null when the key is absent or holds only whitespace.
     */
    val premiumStreamName: String?
        get() = context.getSharedPreferences("device_prefs", Context.MODE_PRIVATE)
            .getString("premium_stream_name", null)?.trim()
            .takeIf { !it.isNullOrEmpty() }
    fun getToken(): String? = prefs.getString("token", null)

    /** Checks the stored session with the server (auth/me) and updates the stored profile. */
    suspend fun fetchRemoteStatus(): ConnectionStatus = RefreshUserStatusCoroutine()
    suspend fun signIn(result: LoginResult, preferredUsername: String?): TelegramUser {
        // A non-premium result still maps to LITE, so isPremium is true after any signIn.
        val tier = if (result.premium) AccountTier.PREMIUM else AccountTier.LITE
        val normalizedEmail = result.email.trim()
        val safeUsername = preferredUsername?.trim()?.takeIf { it.isNotBlank() }
            ?: normalizedEmail.ifEmpty { "user" }.let { if (it.contains("@")) it.substringBefore("@") else it }
        val user = TelegramUser(
            id = "user_${normalizedEmail.hashCode()}",
            username = safeUsername,
            email = normalizedEmail.ifEmpty { "telegram_user" },
            tier = tier,
            createdAt = System.currentTimeMillis(),
            lastLogin = System.currentTimeMillis()
        )
        val existingEmail = prefs.getString("email", "")
        // The comparison ignores case, and a stored "telegram_user" never equals an empty
        // normalized email, so that case also drops the premium stream name.
        if (!existingEmail.orEmpty().equals(normalizedEmail, ignoreCase = true)) {
            context.getSharedPreferences("device_prefs", Context.MODE_PRIVATE)
                .edit().remove("premium_stream_name").apply()
        }
        prefs.edit().apply {
            putString("user_id", user.id)
            putString("username", user.username)
            putString("email", user.email)
            putString("status", user.tier.name)
            putLong("created_at", user.createdAt)
            putLong("last_login", user.lastLogin)
            apply()
        }
        // The token is written last in its own edit, and isLoggedIn only becomes true once it is
        // present.
        prefs.edit().putString("token", result.token).apply()
        val remoteStatus = fetchRemoteStatus()
        val finalUser = when (remoteStatus) {
            // The profile and token are already stored when this throws, so the session stays in
            // prefs.
            ConnectionStatus.SESSION_EXPIRED -> throw IllegalStateException("Session expired. Please sign in again.")
            else -> syncAccount() ?: user
        }
        return finalUser
    }
    /** The signed-in user as stored in auth_prefs, or null when signed out. */
    suspend fun syncAccount(): TelegramUser? = withContext(Dispatchers.IO) {
        val tier = status ?: return@withContext null
        TelegramUser(
            id = prefs.getString("user_id", null).orEmpty(),
            username = prefs.getString("username", null).orEmpty(),
            email = prefs.getString("email", null).orEmpty(),
            tier = tier,
            createdAt = prefs.getLong("created_at", 0L),
            lastLogin = prefs.getLong("last_login", 0L)
        )
    }
    suspend fun requestEmailOTP(email: String): Pair<Boolean, String> {
        return try {
            // A blank email returns here without calling the repository, and any exception becomes
            // a false result carrying its message.
            val trimmed = email.trim().lowercase()
            if (trimmed.isBlank()) return Pair(false, "Email is required")
            repository.requestEmailOtp(trimmed)
        } catch (e: Exception) {
            Log.e("AuthManager", "requestEmailOTP error", e)
            Pair(false, e.message ?: "Failed to send code")
        }
    }
    suspend fun requestTelegramOTP(phone: String): Triple<Boolean, String?, String> {
        return try {
            val trimmed = phone.trim()
            // Local failures report null as the middle value.
            if (trimmed.isBlank()) return Triple(false, null, "Phone is required")
            repository.requestTelegramOtp(trimmed)
        } catch (e: Exception) {
            Log.e("AuthManager", "requestTelegramOTP error", e)
            Triple(false, null, e.message ?: "Failed to send code")
        }
    }

    // The names the profile screen calls; each runs the member or body it names.
    val authToken: String? get() = getToken()
    val deviceId: String get() = streamInstanceId
    val currentStatus: AccountTier? get() = status
    fun clearSession() = clearSession(this)
    fun logout() = clearSession(this)
    /** The signed-in user after the server's check (a 401 there ends the session), else null. */
    suspend fun fetchCurrentUser(): TelegramUser? {
        fetchRemoteStatus()
        return syncAccount()
    }
    suspend fun requestEmailOtp(email: String): Boolean = requestEmailOTP(email).first
    suspend fun verifyEmailOtp(email: String, code: String): TelegramUser? = LoginWithEmailOtpCoroutine(email, code).first
    suspend fun loginWithGoogle(idToken: String): TelegramUser? = LoginWithGoogleCoroutine(idToken).first
    suspend fun deleteAccount(): Boolean = DeleteAccountCoroutine().first

}
