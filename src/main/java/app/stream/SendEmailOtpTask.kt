/*
 * Send step of the e-mail code sheet (started by OtpVerifyClickListener mode 1): asks the server
 * through AuthManager.requestEmailOTP to mail a sign-in code to the address. On success it opens
 * the code field, says where the code went and re-evaluates the verify button; on failure it shows
 * the server's message in the status line and as a toast. The send button comes back either way.
 */
package app.stream

import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.solvorio.R
import kotlinx.coroutines.CoroutineScope

class SendEmailOtpTask(
    private val fragment: ProfileFragment,
    private val email: String,
    private val sendButton: MaterialButton,
    private val codeInput: TextInputEditText,
    private val statusText: TextView,
    private val verifyButton: MaterialButton
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val (ok, message) = fragment.authManager.requestEmailOTP(email)
        if (!fragment.isAdded) return
        sendButton.isEnabled = true
        if (ok) {
            codeInput.isEnabled = true
            statusText.text = fragment.getString(R.string.email_otp_status_sent, email)
            ProfileFragment.updateSixDigitButton(codeInput, verifyButton)
            codeInput.requestFocus()
        } else {
            statusText.text = message
            fragment.showErrorToast(message)
        }
    }
}
