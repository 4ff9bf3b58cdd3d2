/*
 * Helpers shared by the request bodies of this package: the app's DNS for its OkHttp clients, and
 * the readers that turn a stream entry of the server's JSON into display fields: title, display
 * name (with the device id as fallback), a subtitle that differs from the name, the viewer-PIN
 * flag, the source ("studio" or "mobile") and the topic list.
 */
package app.api

import okhttp3.Dns
import org.json.JSONObject
import java.net.Inet4Address
import java.net.InetAddress

object ResponseParser {

    /**
     * The app's resolver for its OkHttp clients: the system lookup, with IPv4 addresses tried
     * before IPv6 ones.
     */
    class SwitchcamDns : Dns {
        override fun lookup(hostname: String): List<InetAddress> =
            Dns.SYSTEM.lookup(hostname).sortedBy { if (it is Inet4Address) 0 else 1 }
    }

    @JvmField
    val DNS: Dns = SwitchcamDns()

    /** The entry's "title", trimmed; empty when absent. */
    @JvmStatic
    fun pickTitle(item: JSONObject): String = text(item, "title")

    /**
     * The entry's "displayName" (or "name"), trimmed; empty when absent or when it only repeats
     * the device id.
     */
    @JvmStatic
    fun pickDisplayName(item: JSONObject, deviceId: String): String {
        val name = text(item, "displayName").ifEmpty { text(item, "name") }
        return if (name == deviceId) "" else name
    }

    /** The display name, or the device id when the name is blank. */
    @JvmStatic
    fun orDefault(deviceId: String, displayName: String?): String =
        displayName?.trim()?.takeIf { it.isNotEmpty() } ?: deviceId

    /** The title when it is set and differs from the display name; otherwise empty. */
    @JvmStatic
    fun cleanDistinct(displayName: String?, title: String?): String {
        val t = title?.trim().orEmpty()
        if (t.equals(displayName?.trim(), ignoreCase = true)) return ""
        return t
    }

    /** Whether viewers need a PIN ("pinRequired" or "pin_required"). */
    @JvmStatic
    fun isPinRequired(item: JSONObject): Boolean =
        item.optBoolean("pinRequired", item.optBoolean("pin_required", false))

    /** "studio" for a studio source, "mobile" for everything else. */
    @JvmStatic
    fun resolveSource(item: JSONObject): String =
        if (text(item, "source").equals("studio", ignoreCase = true)) "studio" else "mobile"

    /** The entry's "topics" as a list of non-blank strings; empty when absent. */
    @JvmStatic
    fun readTopics(item: JSONObject): List<String> {
        val array = item.optJSONArray("topics") ?: return emptyList()
        return (0 until array.length()).mapNotNull { i -> array.optString(i, "").trim().takeIf { it.isNotEmpty() } }
    }

    /** The first of the two values that is not blank (the second when both are). */
    @JvmStatic
    fun firstNonPlaceholder(first: String?, second: String): String =
        first?.trim()?.takeIf { it.isNotEmpty() } ?: second

    private fun text(item: JSONObject, key: String): String =
        if (item.isNull(key)) "" else item.optString(key, "").trim()
}
