/*
 * Hands the code from Telegram login to LoginWithTelegramCoroutine with the activity's
 * authManager, running it on the IO dispatcher. Back on the caller's dispatcher it either marks
 * the activity completed and finishes it with RESULT_OK and a success extra, or shows the error as
 * status.
 */
package app.api

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import app.auth.LoginWithTelegramCoroutine
import com.solvorio.R
import com.solvorio.TelegramAuthActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loguje do aplikacji przy użyciu kodu otrzymanego z logowania Telegram.
 */
class TelegramLoginVerifier(
    private val activity: TelegramAuthActivity,
    private val code: String
) {

    suspend fun verify() {
        val authManager = activity.authManager
        val (user, error) = withContext(Dispatchers.IO) {
            authManager.LoginWithTelegramCoroutine(code)
        }

        if (user != null) {
            activity.completed = true
            activity.setResult(Activity.RESULT_OK, Intent().putExtra("extra_telegram_auth_success", true))
            Toast.makeText(activity, R.string.telegram_auth_success, Toast.LENGTH_SHORT).show()
            activity.finish()
        } else {
            // A null error falls back to the generic verify-failed text.
            TelegramAuthActivity.showStatus(activity, error ?: activity.getString(R.string.telegram_auth_verify_failed))
        }
    }
}
