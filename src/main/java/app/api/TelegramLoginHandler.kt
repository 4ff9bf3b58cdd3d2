/*
 * Finishes a Telegram login from the redirect Uri the activity received. handle() resolves the
 * client id on the IO dispatcher, taking a non-blank built-in value or else client_id from the
 * server's client-config endpoint, then sets TelegramLogin's client id, redirect URI and scopes
 * before passing the Uri to TelegramLogin.login. Missing configuration and login errors are shown
 * through TelegramAuthActivity.showStatus, never thrown.
 */
package app.api

import android.net.Uri
import android.util.Log
import app.telegramlogin.TelegramLogin
import com.solvorio.R
import com.solvorio.TelegramAuthActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * Obsługuje wynik logowania Telegram.
 */
class TelegramLoginHandler(
    private val activity: TelegramAuthActivity,
    private val uri: Uri
) {

    suspend fun handle() {
        val botToken = withContext(Dispatchers.IO) {
            val fromBuild = "".trim()
            // A non-blank built-in value is returned at once; only a blank one reaches the network
            // request below.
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
                    // A non-200 status or a blank client_id yields null, which shows the
                    // not-configured message; finally disconnects on every path.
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
        try {
            TelegramLogin.login(
                uri,
                TelegramAuthCallback(activity, 0),
                TelegramAuthCallback(activity, 1)
            )
        } catch (e: Exception) {
            Log.e("TelegramAuthActivity", "handleLoginResponse", e)
            // A null exception message falls back to the verify-failed text.
            TelegramAuthActivity.showStatus(activity, e.message ?: activity.getString(R.string.telegram_auth_verify_failed))
        }
    }
}
