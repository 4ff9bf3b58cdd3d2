/*
 * Reports the outcome of the self-update flow (AppUpdateCheckJob, UpdateDownloadTask) to the
 * user. It is called with a status key: "up_to_date", "check_failed" or "download_failed". Kind 1
 * belongs to a check the user asked for (the profile's button) and shows a toast for every status;
 * kind 0 belongs to the silent check at start-up and only reports a failed download, which the
 * user started from the update prompt.
 */
package app.util

import android.widget.Toast
import com.solvorio.MainActivity
import com.solvorio.R

class ResultCallback(val kind: Int, val activity: MainActivity) : (String) -> Unit {
    override fun invoke(status: String) {
        val message = when (status) {
            "up_to_date" -> R.string.app_update_latest
            "check_failed" -> R.string.app_update_check_failed
            else -> R.string.app_update_download_failed
        }
        if (kind != 1 && status != "download_failed") return
        activity.runOnUiThread {
            if (!activity.isFinishing && !activity.isDestroyed) {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
