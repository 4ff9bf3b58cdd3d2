/*
 * Starts a browser Telegram login using PKCE. start() resolves the client id exactly as
 * TelegramLoginHandler.handle() does, sets TelegramLogin's client id, redirect URI, scopes and
 * context, then creates a random code verifier, saves the three values in the telegram_login_sdk
 * preferences, derives the code challenge and launches telegramLoginSession in TelegramLogin.scope
 * without waiting for it.
 */
package app.api

import android.content.Context
import android.util.Base64
import android.util.Log
import app.telegramlogin.TelegramLogin
import app.telegramlogin.telegramLoginSession
import com.solvorio.R
import com.solvorio.TelegramAuthActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.security.SecureRandom

/**
 * Rozpoczyna logowanie przez Telegram w przeglądarce (PKCE).
 */
class TelegramLoginStarter(private val activity: TelegramAuthActivity) {

    suspend fun start() {
        val botToken = withContext(Dispatchers.IO) {
            val fromBuild = "".trim()
            if (fromBuild.isNotEmpty()) return@withContext fromBuild
            try {
                val configUrl = URL("https://streaming.example/api/auth/telegram/client-config")
                val conn = (configUrl.openConnection() as HttpURLConnection).apply {
                    connectTimeout = 12_000
                    readTimeout = 12_000
                    requestMethod = "GET"
                    setRequestProperty("Accept", "application/json")
                }
                try {
                    if (conn.responseCode != 200) return@withContext null
                    val body = conn.inputStream.bufferedReader(Charsets.UTF_8).readText()
                    val json = JSONObject(body)
                    val id = json.optString("client_id", "").trim()
                    id.takeIf { it.isNotEmpty() }
                } finally {
                    conn.disconnect()
                }
            } catch (e: Exception) {
                Log.e("TelegramAuthActivity", "client-config fetch failed", e)
                null
            }
        }
        if (botToken.isNullOrBlank()) {
            TelegramAuthActivity.showStatus(activity, activity.getString(R.string.telegram_auth_not_configured))
            return
        }
        // An empty override falls back to the default callback URL.
        val redirectEnv = "".trim()
        val redirectUri = redirectEnv.ifEmpty {
            "https://broadcast.example/api/auth/telegram/app-callback"
        }
        TelegramLogin.clientId = botToken
        TelegramLogin.redirectUri = redirectUri
        TelegramLogin.scopes = listOf("profile", "write")
        // The view is touched directly, so start() must be called from the main thread;
        // withContext has returned to the caller's dispatcher by now.
        activity.status.setText(R.string.telegram_auth_open_browser)
        TelegramLogin.context = activity.applicationContext
        // Reads the values assigned above back as non-null locals; a null throws
        // IllegalArgumentException, which start() does not catch.
        val clientId = requireNotNull(TelegramLogin.clientId) { "TelegramLogin.init() must be called before startLogin()" }
        val redirectUriResolved = requireNotNull(TelegramLogin.redirectUri) { "TelegramLogin.init() must be called before startLogin()" }
        // 32 random bytes encode to a 43-character URL-safe string with no padding or line breaks.
        val verifierBytes = ByteArray(32)
        SecureRandom().nextBytes(verifierBytes)
        val codeVerifier = Base64.encodeToString(verifierBytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        TelegramLogin.codeVerifier = codeVerifier
        // The safe calls skip saving entirely if context is null, and apply() writes in the
        // background.
        TelegramLogin.context?.getSharedPreferences("telegram_login_sdk", Context.MODE_PRIVATE)?.edit()
            ?.putString("client_id", clientId)
            ?.putString("redirect_uri", redirectUriResolved)
            ?.putString("code_verifier", codeVerifier)
            ?.apply()
        // PKCE challenge: URL-safe Base64 of the SHA-256 digest of the verifier
        val storedVerifier = TelegramLogin.codeVerifier!!
        // A SHA-256 digest is always 32 bytes, so the challenge is also 43 characters; US-ASCII
        // suffices because the verifier holds only Base64 characters.
        val sha256 = MessageDigest.getInstance("SHA-256")
        val codeChallenge = Base64.encodeToString(
            sha256.digest(storedVerifier.toByteArray(Charsets.US_ASCII)),
            Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
        )
        // Only the challenge goes to the session, never the verifier.
        TelegramLogin.scope.launch {
            telegramLoginSession(activity, clientId, redirectUriResolved, codeChallenge)
        }
    }
}
