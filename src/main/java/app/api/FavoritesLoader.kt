/*
 * Loads the favourites list for FavoritesRepository.syncFavorites. Signed in (a token in
 * auth_prefs), it GETs the account's favourites from the server and reads its "favorites" array;
 * signed out, it reads the guest list kept in the guest_favorites preferences ("items"), whose
 * entries hold only targetKey, deviceId and displayName. Each entry becomes a Favorite; an entry
 * without a device id is skipped.
 */
package app.api

import org.json.JSONArray
import org.json.JSONObject

class FavoritesLoader(private val repository: FavoritesRepository) {
    fun run(): List<Favorite> {
        val token = repository.authStore.getToken()
        val items = if (token != null) {
            FavoritesRepository.requestFavorites(repository, token, null).optJSONArray("favorites") ?: JSONArray()
        } else {
            JSONArray(repository.prefs.getString("items", "[]") ?: "[]")
        }
        return (0 until items.length()).mapNotNull { i -> items.optJSONObject(i)?.let(::toFavorite) }
    }

    private fun toFavorite(item: JSONObject): Favorite? {
        val deviceId = item.optString("deviceId", "").trim()
        if (deviceId.isEmpty()) return null
        val idArray = item.optJSONArray("deviceIds")
        val deviceIds = if (idArray == null) listOf(deviceId) else
            (0 until idArray.length()).map { idArray.optString(it, "") }.filter { it.isNotBlank() }.ifEmpty { listOf(deviceId) }
        return Favorite(
            item.optString("targetKey", "").ifBlank { "device:$deviceId" },
            deviceId,
            item.optString("displayName", "").ifBlank { deviceId },
            item.optBoolean("notifications", false),
            if (item.isNull("state")) "" else item.optString("state", ""),
            if (item.isNull("description")) "" else item.optString("description", ""),
            deviceIds
        )
    }
}
