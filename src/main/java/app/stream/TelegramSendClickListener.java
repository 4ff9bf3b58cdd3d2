/*
 * Handles a tap on the Telegram send button by reading the phone field and normalizing it with
 * ProfileFragment.normalizePhone. A rejected number only shows an error toast. Otherwise a
 * SendTelegramOtpTask starts on the fragment's scope and receives the pending reference, code
 * field, status text and verify button to work with.
 */
package app.stream;

import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.solvorio.R;

import kotlin.jvm.internal.Ref;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class TelegramSendClickListener implements View.OnClickListener {
    public final ProfileFragment fragment;
    public final TextInputEditText $phoneInput;
    public final MaterialButton $sendButton;
    public final Ref.ObjectRef<String> $pendingRef;
    public final TextInputEditText $codeInput;
    public final TextView $statusText;
    public final MaterialButton $verifyButton;

    public TelegramSendClickListener(ProfileFragment profileFragment, TextInputEditText $phoneInput, final MaterialButton $sendButton, Ref.ObjectRef<String> $pendingRef, TextInputEditText $codeInput, TextView $statusText, MaterialButton $verifyButton) {
        this.fragment = profileFragment;
        this.$phoneInput = $phoneInput;
        this.$sendButton = $sendButton;
        this.$pendingRef = $pendingRef;
        this.$codeInput = $codeInput;
        this.$statusText = $statusText;
        this.$verifyButton = $verifyButton;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View it) {
        Editable editable = this.$phoneInput.getText();
        // A missing Editable counts as an empty string, so normalizePhone always gets a non-null
        // argument; a null result from it means the number was rejected.
        String value = editable != null ? editable.toString() : null;
        if (value == null) {
            value = "";
        }
        String normalized = ProfileFragment.normalizePhone(value);
        if (normalized == null) {
            String string = this.fragment.getString(R.string.telegram_otp_invalid_phone);
            this.fragment.showErrorToast(string);
            return;
        }
        // The field is overwritten with the normalized form, so the user sees exactly the number
        // the task receives.
        this.$phoneInput.setText(normalized);
        MaterialButton button = this.$sendButton;
        // The button is disabled before launching, so a further tap cannot start a second request
        // until something enables it again.
        button.setEnabled(false);
        BuildersKt.launch(this.fragment.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SendTelegramOtpTask(this.fragment, normalized, button, this.$pendingRef, this.$codeInput, this.$statusText, this.$verifyButton));
    }
}
