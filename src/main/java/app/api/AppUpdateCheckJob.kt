/*
 * The self-update check. It asks the server for the Android release it offers
 * (ApiService.fetchAndroidAppVersion), compares it with this app's version code and, when a newer
 * one exists, shows the update prompt: "Update" starts the download (DialogClickListener kind 0),
 * "Later" remembers the offered version code in app_update_prefs (DismissCodeClickListener), and
 * a version below minVersionCode makes the prompt a required update that cannot be put off. A
 * check the user did not ask for (manual = false, the start-up check) stays silent for a version
 * the user put off before. Outcomes without a prompt go to the ResultCallback.
 */
package app.api

import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.core.content.pm.PackageInfoCompat
import app.util.ResultCallback
import com.solvorio.MainActivity
import com.solvorio.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AppUpdateCheckJob(
    val activity: MainActivity,
    val manual: Boolean,
    val callback: ResultCallback,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        val info = try {
            withContext(Dispatchers.IO) { ApiService().fetchAndroidAppVersion() }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
        if (info == null) {
            callback("check_failed")
            return
        }
        val current = PackageInfoCompat.getLongVersionCode(
            activity.packageManager.getPackageInfo(activity.packageName, 0),
        )
        if (info.latestVersionCode <= current) {
            callback("up_to_date")
            return
        }
        val required = current < info.minVersionCode
        val prefs = activity.getSharedPreferences("app_update_prefs", Context.MODE_PRIVATE)
        if (!manual && !required && prefs.getBoolean("dismissed_code_${info.latestVersionCode}", false)) return
        if (activity.isFinishing || activity.isDestroyed) return

        val serverMessage = if (required) info.requiredMessage else info.updateMessage
        val message = serverMessage?.takeIf { it.isNotBlank() }
            ?: activity.getString(R.string.app_update_available, info.latestVersion ?: info.latestVersionCode.toString())
        val builder = AlertDialog.Builder(activity)
            .setTitle(if (required) R.string.app_update_required_title else R.string.app_update_title)
            .setMessage(message)
            .setCancelable(!required)
            .setPositiveButton(R.string.app_update_download, DialogClickListener(activity, info, callback, 0))
        if (!required) {
            builder.setNegativeButton(R.string.app_update_later, DismissCodeClickListener(activity, info.latestVersionCode))
        }
        builder.show()
    }
}
