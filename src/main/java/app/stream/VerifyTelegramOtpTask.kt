/*
 * Verify step of the Telegram code sheet (started by OtpVerifyClickListener mode 0): signs in with
 * the phone number, the 6-digit code and the request id of the send step through
 * AuthManager.LoginWithTelegramOtpCoroutine. On success the request is used up, the sheet closes and
 * the profile shows the account; on failure the error is toasted, the verify button comes back and
 * the wrong code is cleared for another try.
 */
package app.stream

import app.auth.LoginWithTelegramOtpCoroutine
import app.ui.AppBottomSheet
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.solvorio.R
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref

class VerifyTelegramOtpTask(
    private val fragment: ProfileFragment,
    private val phone: String,
    private val code: String,
    private val requestId: String,
    private val verifyButton: MaterialButton,
    private val sheet: AppBottomSheet,
    private val codeInput: TextInputEditText,
    private val pendingRef: Ref.ObjectRef<String?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val (user, error) = fragment.authManager.LoginWithTelegramOtpCoroutine(phone, code, requestId)
        if (!fragment.isAdded) return
        if (user != null) {
            pendingRef.element = null
            sheet.dismiss()
            ProfileFragment.showUserState(fragment, user)
            fragment.showToast(fragment.getString(R.string.profile_login_success))
        } else {
            fragment.showErrorToast(error ?: fragment.getString(R.string.profile_login_failed))
            verifyButton.isEnabled = true
            codeInput.setText("")
        }
    }
}
