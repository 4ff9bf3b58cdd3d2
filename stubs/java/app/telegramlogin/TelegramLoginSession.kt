/*
 * Stand-in for the Telegram login SDK's sign-in start (see TelegramLogin): opens the sign-in page
 * of the Telegram sign-in service in the browser, asking for an authorization code for clientId,
 * sent back to redirectUri, bound to the PKCE codeChallenge (S256), for the scopes set on
 * TelegramLogin (always with openid, which yields the id token).
 */
package app.telegramlogin

import android.app.Activity
import android.content.Intent
import android.net.Uri

fun telegramLoginSession(activity: Activity, clientId: String, redirectUri: String, codeChallenge: String) {
    val scope = (listOf("openid") + TelegramLogin.scopes).distinct().joinToString(" ")
    val page = Uri.parse("${TelegramLogin.SERVICE_URL}/auth").buildUpon()
        .appendQueryParameter("client_id", clientId)
        .appendQueryParameter("redirect_uri", redirectUri)
        .appendQueryParameter("response_type", "code")
        .appendQueryParameter("scope", scope)
        .appendQueryParameter("code_challenge", codeChallenge)
        .appendQueryParameter("code_challenge_method", "S256")
        .build()
    activity.startActivity(Intent(Intent.ACTION_VIEW, page))
}
