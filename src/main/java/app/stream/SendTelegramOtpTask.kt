/*
 * Send step of the Telegram code sheet (started by TelegramSendClickListener): asks the server
 * through AuthManager.requestTelegramOTP to send a sign-in code to the phone number's Telegram
 * account. On success it keeps the request id in the shared holder (the verify step sends it with
 * the code), opens the code field, says where the code went and re-evaluates the verify button; on
 * failure it shows the message in the status line and as a toast. The send button comes back either
 * way.
 */
package app.stream

import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.solvorio.R
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref

class SendTelegramOtpTask(
    private val fragment: ProfileFragment,
    private val phone: String,
    private val sendButton: MaterialButton,
    private val pendingRef: Ref.ObjectRef<String?>,
    private val codeInput: TextInputEditText,
    private val statusText: TextView,
    private val verifyButton: MaterialButton
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val (ok, requestId, message) = fragment.authManager.requestTelegramOTP(phone)
        if (!fragment.isAdded) return
        sendButton.isEnabled = true
        if (ok && !requestId.isNullOrBlank()) {
            pendingRef.element = requestId
            codeInput.isEnabled = true
            statusText.text = fragment.getString(R.string.telegram_otp_status_sent, phone)
            ProfileFragment.updateCodeButton(codeInput, verifyButton, pendingRef)
            codeInput.requestFocus()
        } else {
            statusText.text = message
            fragment.showErrorToast(message)
        }
    }
}
