/*
 * Asks the streaming server whether a stream name can be used, and can ask it to hold the name,
 * folding every outcome into an (available, error) pair. check() sends a JSON POST, reads the
 * reply by status, and never throws: network, HTTP and parse failures all become false with a
 * message. It blocks on network I/O, so it belongs off the main thread.
 */
package app.api

import android.util.Log
import org.json.JSONObject
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL

class StreamNameChecker(
    private val authToken: String?,
    private val streamName: String,
    private val currentName: String?,
    private val reserve: Boolean
) {
    fun check(): Pair<Boolean, String?> {
        return try {
            val url = URL("https://streaming.example/api/stream-name/check")
            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connection.setRequestProperty("Accept", "application/json")
            // A null or blank token sends the request with no Authorization header at all.
            if (!authToken.isNullOrBlank()) {
                connection.setRequestProperty("Authorization", "Bearer $authToken")
            }
            connection.doOutput = true
            connection.connectTimeout = 10000
            connection.readTimeout = 10000

            val body = JSONObject()
            body.put("name", streamName.trim())
            // Blank current names are dropped, so "  " omits the key while " old " sends "old".
            val current = currentName?.trim()?.takeIf { it.isNotEmpty() }
            if (current != null) {
                body.put("currentName", current)
            }
            if (reserve) {
                body.put("reserve", true)
            }

            connection.outputStream.use { outputStream ->
                OutputStreamWriter(outputStream, "UTF-8").use { writer ->
                    writer.write(body.toString())
                    writer.flush()
                }
            }

            val code = connection.responseCode
            // A 200 is read from inputStream and any other status from errorStream; a null error
            // stream gives an empty string.
            val responseText = (if (code == 200) connection.inputStream else connection.errorStream)
                ?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
            if (code == 200) {
                val json = JSONObject(responseText)
                // A missing available field counts as unavailable; an unparseable 200 body throws
                // and lands in the outer catch.
                if (json.optBoolean("available", false)) {
                    Pair(true, null)
                } else {
                    Pair(false, json.optString("error", "Name not available"))
                }
            } else {
                // Example: 409 with {"error":"Taken"} gives Taken, JSON without error gives the
                // raw body, plain text fails to parse and is returned as is, and an empty body
                // gives HTTP 409.
                val err = try {
                    JSONObject(responseText).optString("error", responseText)
                } catch (_: Exception) {
                    responseText.ifEmpty { "HTTP $code" }
                }
                Pair(false, err)
            }
        } catch (e: Exception) {
            Log.e("APIService", "❌ checkStreamName error", e)
            Pair(false, e.message ?: "Connection error")
        }
    }
}
