/*
 * Verify step of the e-mail code sheet (started by EmailOtpVerifyClickListener): signs in with the
 * address and the 6-digit code through AuthManager.LoginWithEmailOtpCoroutine. On success the sheet
 * closes and the profile shows the account; on failure the error is toasted, the verify button comes
 * back and the wrong code is cleared for another try.
 */
package app.stream

import app.auth.LoginWithEmailOtpCoroutine
import app.ui.AppBottomSheet
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.solvorio.R
import kotlinx.coroutines.CoroutineScope

class VerifyTelegramLinkTask(
    private val fragment: ProfileFragment,
    private val email: String,
    private val code: String,
    private val verifyButton: MaterialButton,
    private val sheet: AppBottomSheet,
    private val codeInput: TextInputEditText
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val (user, error) = fragment.authManager.LoginWithEmailOtpCoroutine(email, code)
        if (!fragment.isAdded) return
        if (user != null) {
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
