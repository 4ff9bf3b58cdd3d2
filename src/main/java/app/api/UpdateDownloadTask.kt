/*
 * Runs the update download that the progress dialog (DialogClickListener kind 0) stands for:
 * ApkDownloadTask streams the APK on the IO dispatcher while the dialog shows the progress, then
 * the dialog closes. A cancelled download ends quietly, a failed one is reported through the
 * ResultCallback. When the app may not install packages yet (API 26+), the file is parked in
 * MainActivity.pendingFile and the system's "install unknown apps" page is opened through
 * settingsLauncher, whose PendingFileCallback installs it on return; otherwise UpdateInstaller
 * hands it to the system installer at once. The last constructor parameter is the continuation
 * slot of the compiled form and is not used.
 */
package app.api

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.util.ResultCallback
import com.solvorio.MainActivity
import com.solvorio.R
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UpdateDownloadTask(
    val activity: MainActivity,
    val dialog: AlertDialog,
    val cancelled: AtomicBoolean,
    val callback: ResultCallback,
    val apkUrl: String,
    val progress: ProgressBar,
    val status: TextView,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {

    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope) {
        val download: Function2<*, *, *> = ApkDownloadTask(activity, apkUrl, cancelled, progress, status, null)
        val file = try {
            withContext(Dispatchers.IO) {
                suspendCoroutineUninterceptedOrReturn<Any?> { cont ->
                    (download as Function2<CoroutineScope, Any?, Any?>).invoke(this, cont)
                }
            } as? File
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
        if (dialog.isShowing) dialog.dismiss()
        if (cancelled.get()) return
        if (file == null) {
            callback("download_failed")
            return
        }
        if (Build.VERSION.SDK_INT >= 26 && !activity.packageManager.canRequestPackageInstalls()) {
            activity.pendingFile = file
            Toast.makeText(activity, R.string.app_update_allow_unknown, Toast.LENGTH_LONG).show()
            activity.settingsLauncher.launch(
                Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.packageName)),
            )
            return
        }
        UpdateInstaller.install(activity, file)
    }
}
