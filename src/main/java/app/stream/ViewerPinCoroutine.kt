/*
 * Clears the viewer PIN for the current stream instance by running ViewerPinSetter on the IO
 * dispatcher, which yields a success flag and an optional error message. On success it resets the
 * PIN field, hint and error label. On failure it shows the error, or a generic failure string when
 * err is null.
 */
package app.stream

import android.view.View
import app.api.ViewerPinSetter
import com.solvorio.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ViewerPinCoroutine(val profileFragment: ProfileFragment, val token: String) {

    suspend fun run() {
        val instanceId = profileFragment.authManager.streamInstanceId
        
        val (ok, err) = withContext(Dispatchers.IO) {
            ViewerPinSetter(instanceId, token, null, true, null).run()
        }

        // The request can outlast the fragment. Returning here skips every view update and leaves
        // the clear button disabled.
        if (!profileFragment.isAdded) return

        profileFragment.btnClearViewerPin.isEnabled = true
        if (ok) {
            profileFragment.viewerPinEnabled = false
            profileFragment.updateViewerPinStatus()
            profileFragment.etViewerPin.setText("")
            profileFragment.btnClearViewerPin.visibility = View.GONE
            profileFragment.tvViewerPinError.visibility = View.GONE
            profileFragment.tvViewerPinHint.text = profileFragment.getString(R.string.profile_viewer_pin_hint)
            profileFragment.showToast(profileFragment.getString(R.string.profile_stream_profile_saved))
        } else {
            profileFragment.tvViewerPinError.text = err ?: profileFragment.getString(R.string.profile_login_failed)
            profileFragment.tvViewerPinError.visibility = View.VISIBLE
        }
    }
}
