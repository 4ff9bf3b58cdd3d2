/*
 * Sends a JSON payload as a POST request to the verify endpoint on the IO dispatcher and turns the
 * reply into an AuthResult. The body is read from the input stream on HTTP 200 and from the error
 * stream otherwise. A 200 reply gives AuthSuccess only when its status field equals success. Every
 * other outcome, including a thrown exception, becomes AuthError with a message.
 */
package app.api

import android.util.Log
import app.api.AuthUser as AuthPayload
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL

/**
 * Posts the given JSON payload to the Telegram verify endpoint and parses the auth result.
 */
internal suspend fun telegramVerifyRequest(payload: String): AuthResult =
    withContext(Dispatchers.IO) {
        try {
            val url = URL("https://api.streaming.example/api/auth/telegram/verify")
            val conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            conn.setRequestProperty("Accept", "application/json")
            conn.doOutput = true
            // Both timeouts are 15000 milliseconds. A timeout throws and ends in the outer catch
            // block.
            conn.connectTimeout = 15000
            conn.readTimeout = 15000
            // The payload is written and both writers are closed before responseCode is read, so
            // the full body is sent before the reply is awaited.
            conn.outputStream.use { os ->
                OutputStreamWriter(os, "UTF-8").use {
                    it.write(payload)
                    it.flush()
                }
            }
            val code = conn.responseCode
            val stream = if (code == HttpURLConnection.HTTP_OK) {
                conn.inputStream
            } else {
                conn.errorStream
            }
            // errorStream can be null, and in that case body becomes an empty string.
            val body = stream?.use { s ->
                BufferedReader(InputStreamReader(s, Charsets.UTF_8)).use { it.readText() }
            }.orEmpty()
            if (code == HttpURLConnection.HTTP_OK) {
                // A 200 body that is not valid JSON throws here and is reported by the outer catch
                // block with the exception message.
                val json = JSONObject(body)
                if (json.optString("status") != "success") {
                    val err = json.optString("error", "Unknown response")
                    return@withContext AuthError(err)
                }
                // Missing token or email fields become empty strings through optString, and
                // is_premium defaults to false.
                val login = AuthPayload(
                    token = json.optString("token"),
                    email = json.optString("email"),
                    isPremium = json.optBoolean("is_premium", false)
                )
                return@withContext AuthSuccess(login)
            } else {
                // For a reply that is not 200, the error field of a JSON body is used, falling
                // back to the raw body. A body that is empty fails to parse, so the message
                // becomes, for example, HTTP 500.
                var msg = body
                try {
                    msg = JSONObject(body).optString("error", body)
                } catch (_: Exception) {
                    if (body.isEmpty()) msg = "HTTP $code"
                }
                Log.w("APIService", "⚠️ Telegram auth failed: $code $msg")
                return@withContext AuthError(msg)
            }
        } catch (e: Exception) {
            Log.e("APIService", "❌ Telegram auth error", e)
            return@withContext AuthError(e.message ?: "Connection error")
        }
    }
