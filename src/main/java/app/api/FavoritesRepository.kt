/*
 * Keeps favorites in step with the backend using the stored sign-in token. requestFavorites is the
 * shared HTTP call on one OkHttpClient. syncFavorites and updateFavorite pass this repository to
 * FavoritesLoader and FavoriteRemoveCall on the IO dispatcher, addFavorite runs FavoriteAddCall.
 * executeWithAuth sets a favourite's notifications flag: when switching it on, it first gets the
 * push token and runs PushRegistration, then NotificationSync. A missing sign-in token stops
 * executeWithAuth with an IOException before any network call. Signed out, favourites are kept
 * in the guest_favorites preferences.
 */
package app.api

import android.content.Context
import android.content.SharedPreferences
import app.auth.AuthManager
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.Cache
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.io.File
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class FavoritesRepository(@JvmField val context: Context) {
    @JvmField val authStore = AuthManager(context.applicationContext)
    @JvmField val prefs: SharedPreferences = context.getSharedPreferences("guest_favorites", Context.MODE_PRIVATE)

    companion object {
        // One client in the companion object serves every repository instance, so its connections
        // and the cache set here are reused.
        private val httpCache = Cache(File(System.getProperty("java.io.tmpdir") ?: ".", "favorites_http"), 1L shl 20)

        @JvmField
        val httpClient: OkHttpClient = OkHttpClient.Builder().apply {
            cache(httpCache) }.build()

        @JvmStatic
        @Throws(IOException::class)
        fun requestFavorites(repository: FavoritesRepository, token: String?, body: JSONObject?): JSONObject {
            val request = Request.Builder()
                .url("https://backend.example/api/favorites")
                .header("Authorization", "Bearer $token")
                .apply {
                    // Without a body OkHttp's default GET is sent, and a body switches the call to
                    // a JSON POST.
                    if (body != null) {
                        method("POST", body.toString().toRequestBody("application/json".toMediaTypeOrNull()))
                    }
                }.build()
            // use closes the response on every path. A non-2xx code throws IOException with the
            // code, e.g. "Favorites request failed: 401", and a missing body throws too.
            httpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException("Favorites request failed: ${response.code}")
                return JSONObject(response.body?.string() ?: throw IOException("Empty response"))
            }
        }
    }

    suspend fun syncFavorites() = withContext(Dispatchers.IO) {
        FavoritesLoader(this@FavoritesRepository).run()
    }

    suspend fun updateFavorite(favorite: Favorite) {
        withContext(Dispatchers.IO) {
            callBody<Any?>(
                FavoriteRemoveCall(
                    this@FavoritesRepository,
                    favorite, null
                ), this
            )
        }
    }

    suspend fun executeWithAuth(item: Favorite, notifications: Boolean) {
        val token = authStore.getToken() ?: throw IOException("Sign in required")

        if (notifications) {
            // Bridges the Firebase token Task into the coroutine: success resumes with the token,
            // and failure rethrows its exception from this call.
            val pushToken = suspendCancellableCoroutine<String> { continuation ->
                val task = FirebaseMessaging.getInstance().token
                task.addOnSuccessListener { continuation.resume(it) }
                task.addOnFailureListener { continuation.resumeWithException(it) }
            }
            withContext(Dispatchers.IO) {
                callBody<Any?>(
                    PushRegistration(
                        null,
                        this@FavoritesRepository,
                        pushToken,
                        token
                    ), this
                )
            }
        }

        // Runs for both values, and only after the push step when switching notifications on.
        withContext(Dispatchers.IO) {
            callBody<Any?>(
                NotificationSync(
                    this@FavoritesRepository,
                    token,
                    item,
                    notifications, null
                ), this
            )
        }
    }

    /** Adds a device to the favourites (FavoriteAddCall): on the server when signed in, else locally. */
    suspend fun addFavorite(deviceId: String, displayName: String) {
        withContext(Dispatchers.IO) {
            callBody<Any?>(FavoriteAddCall(null, this@FavoritesRepository, deviceId, displayName), this)
        }
    }
}
