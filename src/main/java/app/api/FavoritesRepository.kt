/*
 * Keeps favorites in step with the backend using the stored sign-in token. requestFavorites is the
 * shared HTTP call on one OkHttpClient. syncFavorites and updateFavorite pass this repository to
 * FavoritesLoader and FavoriteRemoveCall on the IO dispatcher. executeWithAuth, when removing,
 * first gets the push token and runs PushRegistration, then NotificationSync. A missing sign-in
 * token stops executeWithAuth with an IOException before any network call.
 */
package app.api

import android.content.Context
import app.auth.AuthManager
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class FavoritesRepository(private val context: Context) {
    private val authStore = AuthManager(context.applicationContext)
    private val prefs = context.getSharedPreferences("guest_favorites", Context.MODE_PRIVATE)

    companion object {
        // One client in the companion object serves every repository instance, so its connections
        // and the cache set here are reused.
        private val httpClient: OkHttpClient = OkHttpClient.Builder().apply {
            cache(httpCache) }.build()

        @Throws(IOException::class)
        internal fun requestFavorites(token: String?, body: JSONObject?): JSONObject {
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
            FavoriteRemoveCall(
                this@FavoritesRepository,
                favorite
            ).run()
        }
    }

    @Throws(IOException::class)
    suspend fun executeWithAuth(favorite: Favorite, isRemoving: Boolean) {
        val token = authStore.getToken() ?: throw IOException("Sign in required")

        if (isRemoving) {
            // Bridges the Firebase token Task into the coroutine: success resumes with the token,
            // and failure rethrows its exception from this call.
            val pushToken = suspendCancellableCoroutine<String> { continuation ->
                val task = FirebaseMessaging.getInstance().token
                task.addOnSuccessListener { continuation.resume(it) }
                task.addOnFailureListener { continuation.resumeWithException(it) }
            }
            withContext(Dispatchers.IO) {
                PushRegistration(
                    pushToken,
                    this@FavoritesRepository,
                    token
                ).run()
            }
        }

        // Runs for both adding and removing, and only after the push step when removing.
        withContext(Dispatchers.IO) {
            NotificationSync(
                this@FavoritesRepository,
                token,
                favorite,
                isRemoving
            ).run()
        }
    }
}
