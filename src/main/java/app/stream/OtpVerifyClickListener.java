/*
 * Serves two buttons with one class, and the constructor picks the mode: the one taking the
 * pending reference and bottom sheet sets mode 0, and the one taking the e-mail input first sets
 * mode 1. Both paths read and tidy the contact field and validate it. Invalid input only shows an
 * error toast; valid input disables the action button and launches a task on the fragment's scope.
 * $refOrStatus and $dialogOrButton are loosely typed so each mode can store its own objects there,
 * and onClick casts them back according to mode.
 */
package app.stream;

import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.solvorio.R;

import app.ui.AppBottomSheet;

import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Mode 0 verifies a Telegram code for a phone number, mode 1 sends an e-mail code.
 */
public final class OtpVerifyClickListener implements View.OnClickListener {
    /**
     * Any value other than 0 takes the e-mail branch.
     */
    public final int mode;
    public final ProfileFragment fragment;
    public final TextInputEditText $contactInput;
    public final TextInputEditText $codeInput;
    // mode 0: pending request reference, mode 1: status text
    public final Object $refOrStatus;
    public final MaterialButton $actionButton;
    // mode 0: dialog, mode 1: verify button
    public final KeyEvent.Callback $dialogOrButton;

    public OtpVerifyClickListener(ProfileFragment fragment, TextInputEditText phoneInput, TextInputEditText codeInput, Ref.ObjectRef<String> pendingRef, MaterialButton verifyButton, AppBottomSheet dialog) {
        this.mode = 0;
        this.fragment = fragment;
        this.$contactInput = phoneInput;
        this.$codeInput = codeInput;
        this.$refOrStatus = pendingRef;
        this.$actionButton = verifyButton;
        this.$dialogOrButton = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View it) {
        switch (this.mode) {
            case 0: {
                Editable editable = this.$contactInput.getText();
                String value = editable != null ? editable.toString() : null;
                if (value == null) {
                    value = "";
                }
                String normalized = ProfileFragment.normalizePhone(value);
                Editable editable2 = this.$codeInput.getText();
                String value2 = editable2 != null ? editable2.toString() : null;
                if (value2 == null) {
                    value2 = "";
                }
                // Whitespace around the code is dropped, so " 123456 " becomes "123456" and passes
                // the check below.
                String code = StringsKt.trim(value2).toString();
                Ref.ObjectRef<String> pendingRef = (Ref.ObjectRef<String>) this.$refOrStatus;
                // The pending value is read before validation but is used only after phone and
                // code have both passed.
                String pending = pendingRef.element;
                // Checks run phone, then code, then pending value, and the first failure shows its
                // toast and returns; a valid phone with code 12345 stops at the code check.
                if (normalized == null) {
                    String string = this.fragment.getString(R.string.telegram_otp_invalid_phone);
                    this.fragment.showErrorToast(string);
                    return;
                }
                if (!Pattern.compile("^\\d{6}$").matcher(code).matches()) {
                    String string2 = this.fragment.getString(R.string.telegram_otp_invalid_code);
                    this.fragment.showErrorToast(string2);
                    return;
                }
                // A null or blank pending value means there is nothing to verify against, so the
                // request is refused with the initial-status message.
                if (pending == null || StringsKt.isBlank(pending)) {
                    String string3 = this.fragment.getString(R.string.telegram_otp_status_initial);
                    this.fragment.showErrorToast(string3);
                    return;
                }
                MaterialButton button = this.$actionButton;
                button.setEnabled(false);
                // These casts rely on mode 0 having stored the pending reference and the bottom
                // sheet; the task gets both the reference and the value read from it.
                BuildersKt.launch(this.fragment.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new VerifyTelegramOtpTask(this.fragment, normalized, code, pending, button, (AppBottomSheet) this.$dialogOrButton, this.$codeInput, pendingRef));
                return;
            }
            default: {
                Editable editable = this.$contactInput.getText();
                String value = editable != null ? editable.toString() : null;
                if (value == null) {
                    value = "";
                }
                // Trimming and lower-casing with Locale.ROOT keep surrounding spaces and capitals
                // away from validation and the task, and the case mapping does not depend on the
                // device language.
                String email = StringsKt.trim(value).toString().toLowerCase(Locale.ROOT);
                if (!ProfileFragment.isValidEmail(email)) {
                    String string = this.fragment.getString(R.string.email_otp_invalid_email);
                    this.fragment.showErrorToast(string);
                } else {
                    MaterialButton button = this.$actionButton;
                    button.setEnabled(false);
                    // In this mode $refOrStatus is the status text and $dialogOrButton the verify
                    // button, and both go to SendEmailOtpTask along with the code field.
                    BuildersKt.launch(this.fragment.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SendEmailOtpTask(this.fragment, email, button, this.$codeInput, (TextView) this.$refOrStatus, (MaterialButton) this.$dialogOrButton));
                }
                return;
            }
        }
    }

    public OtpVerifyClickListener(TextInputEditText emailInput, ProfileFragment fragment, MaterialButton sendButton, TextInputEditText codeInput, TextView statusText, MaterialButton verifyButton) {
        this.mode = 1;
        this.$contactInput = emailInput;
        this.fragment = fragment;
        this.$actionButton = sendButton;
        this.$codeInput = codeInput;
        this.$refOrStatus = statusText;
        this.$dialogOrButton = verifyButton;
    }
}
