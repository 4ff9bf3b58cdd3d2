/*
 * Posts the device id to the server's cleanup endpoint and turns the outcome into a Boolean,
 * logging failures as warnings instead of throwing. run() does blocking network I/O on the calling
 * thread.
 */
package app.api

import android.util.Log
import org.json.JSONObject
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL

/**
 * Helper for cleaning up device files.
 */
class DeviceCleanup(private val deviceId: String) {

    /**
     * Cleanup device files via API. Returns true if successful.
     */
    fun run(): Boolean {
        return try {
            val url = URL("https://streaming.example/api/cleanup")
            val conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.setRequestProperty("Content-Type", "application/json")
            conn.setRequestProperty("Accept", "application/json")
            conn.doOutput = true
            conn.connectTimeout = 10_000
            conn.readTimeout = 10_000

            val json = JSONObject().put("deviceId", deviceId).toString()
            // The writer is flushed and closed before responseCode is read, so the whole body is
            // written before the status is awaited.
            OutputStreamWriter(conn.outputStream).apply {
                write(json)
                flush()
                close()
            }

            val responseCode = conn.responseCode
            // Only 200 and 201 count as success; any other status, including other 2xx codes,
            // returns false.
            if (responseCode == 200 || responseCode == 201) {
                true
            } else {
                Log.w("APIService", "⚠️ Failed to cleanup device files: HTTP $responseCode")
                false
            }
        } catch (e: Exception) {
            Log.w("APIService", "⚠️ Error cleaning up device files: ${e.message}")
            false
        }
    }
}
