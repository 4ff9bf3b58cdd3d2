/*
 * Stand-in for the Telegram login SDK (Telegram's OAuth sign-in for Android apps, PKCE flow). It
 * holds the configuration the app sets (client id, redirect URI, scopes, application context, the
 * PKCE code verifier) and a coroutine scope for its work. telegramLoginSession
 * (TelegramLoginSession.kt) opens the sign-in page; login(uri, …) takes the redirect the sign-in
 * page sent back, exchanges its authorization code for an id token at the sign-in service's token
 * endpoint and hands the id token to onSuccess, or a message to onError, on the main thread. The
 * sign-in service is reached at https://oauth.telegram.example (served by the server stand-in,
 * stubs/server).
 */
package app.telegramlogin

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

object TelegramLogin {
    /** Base address of the Telegram sign-in service. */
    internal const val SERVICE_URL = "https://oauth.telegram.example"

    @JvmField
    var clientId: String? = null

    @JvmField
    var redirectUri: String? = null

    @JvmField
    var scopes: List<String> = emptyList()

    @JvmField
    var context: Context? = null

    @JvmField
    var codeVerifier: String? = null

    @JvmField
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Finishes a sign-in from the redirect uri. A redirect with an error, or without a code, goes
     * to onError at once. Otherwise the code is exchanged for an id token with the client id,
     * redirect URI and code verifier of this login (from the fields, or else from the
     * telegram_login_sdk preferences that the start of the login saved).
     */
    fun login(uri: Uri, onSuccess: (String) -> Any?, onError: (String) -> Any?) {
        val code = uri.getQueryParameter("code")
        val error = uri.getQueryParameter("error")
        if (error != null || code.isNullOrBlank()) {
            onError(uri.getQueryParameter("error_description") ?: error ?: "No authorization code in the redirect")
            return
        }
        val prefs = context?.getSharedPreferences("telegram_login_sdk", Context.MODE_PRIVATE)
        val id = clientId ?: prefs?.getString("client_id", null)
        val redirect = redirectUri ?: prefs?.getString("redirect_uri", null)
        val verifier = codeVerifier ?: prefs?.getString("code_verifier", null)
        if (id == null || redirect == null || verifier == null) {
            onError("The Telegram login was not started in this app")
            return
        }
        scope.launch {
            val result = withContext(Dispatchers.IO) {
                runCatching { exchangeCode(id, code, redirect, verifier) }
            }
            result.fold(onSuccess) { onError(it.message ?: "Token exchange failed") }
        }
    }

    /**
     * POSTs the authorization code with the PKCE verifier to the token endpoint and returns the
     * id_token of the JSON answer; an error answer throws with its error_description or error.
     */
    private fun exchangeCode(clientId: String, code: String, redirectUri: String, verifier: String): String {
        val form = listOf(
            "grant_type" to "authorization_code",
            "client_id" to clientId,
            "code" to code,
            "redirect_uri" to redirectUri,
            "code_verifier" to verifier
        ).joinToString("&") { (name, value) -> name + "=" + URLEncoder.encode(value, "UTF-8") }
        val conn = URL("$SERVICE_URL/token").openConnection() as HttpURLConnection
        try {
            conn.requestMethod = "POST"
            conn.connectTimeout = 15_000
            conn.readTimeout = 15_000
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            conn.setRequestProperty("Accept", "application/json")
            conn.outputStream.use { it.write(form.toByteArray(Charsets.UTF_8)) }
            val status = conn.responseCode
            val stream = if (status in 200..299) conn.inputStream else conn.errorStream
            val body = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
            val json = runCatching { JSONObject(body) }.getOrNull()
            val idToken = json?.optString("id_token").orEmpty()
            if (status in 200..299 && idToken.isNotBlank()) return idToken
            val message = json?.optString("error_description")?.takeIf { it.isNotBlank() }
                ?: json?.optString("error")?.takeIf { it.isNotBlank() }
                ?: "HTTP $status"
            throw IOException(message)
        } finally {
            conn.disconnect()
        }
    }
}
