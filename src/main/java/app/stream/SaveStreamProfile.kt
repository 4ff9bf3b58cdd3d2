/*
 * Saves the stream profile after ProfileClickListener mode 17 has checked the name: for a Premium
 * account (tunerEnabled) a changed name is first reserved on the server through StreamNameChecker,
 * and a refusal is shown under the name field. Then the name and the share-card title and
 * description are stored in device_prefs (read by AuthManager.premiumStreamName and the share card),
 * and for Premium the typed viewer PIN is saved too. The save button comes back at the end, and a
 * toast confirms a save without errors.
 */
package app.stream

import android.content.SharedPreferences
import android.view.View
import app.api.StreamNameChecker
import com.solvorio.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SaveStreamProfile(
    private val fragment: ProfileFragment,
    private val name: String,
    private val currentName: String?,
    private val tunerEnabled: Boolean,
    private val prefs: SharedPreferences,
    private val title: String,
    private val description: String
) {
    suspend fun run() {
        val token = fragment.authManager.getToken()
        try {
            if (token == null) return
            if (tunerEnabled && name != currentName) {
                val (available, error) = withContext(Dispatchers.IO) {
                    StreamNameChecker(token, name, currentName, true).check()
                }
                if (!available) {
                    if (fragment.isAdded) {
                        fragment.tvStreamNameError.text = error ?: fragment.getString(R.string.profile_stream_name_error_chars)
                        fragment.tvStreamNameError.visibility = View.VISIBLE
                    }
                    return
                }
            }
            prefs.edit()
                .putString("premium_stream_name", name)
                .putString("share_card_title", title)
                .putString("share_card_description", description)
                .apply()
            val pinError = if (tunerEnabled) fragment.saveViewerPin(name, token) else null
            if (!fragment.isAdded) return
            fragment.tvViewerPinError.text = pinError
            fragment.tvViewerPinError.visibility = if (pinError == null) View.GONE else View.VISIBLE
            if (pinError == null) fragment.showToast(fragment.getString(R.string.profile_stream_profile_saved))
        } finally {
            if (fragment.isAdded) fragment.btnSaveStreamProfile.isEnabled = true
        }
    }
}
