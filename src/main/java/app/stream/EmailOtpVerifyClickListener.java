/*
 * Handles the tap that confirms an e-mail code by reading the e-mail and code fields and
 * validating both. On success it disables the button and launches VerifyTelegramLinkTask on the
 * fragment's scope with the e-mail, code, button, bottom sheet and code field. Invalid input shows
 * a single error toast and starts nothing.
 */
package app.stream;

import android.text.Editable;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.solvorio.R;

import app.ui.AppBottomSheet;

import kotlin.text.StringsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import java.util.Locale;
import java.util.regex.Pattern;

public final class EmailOtpVerifyClickListener implements View.OnClickListener {
    public final TextInputEditText $emailInput;
    public final TextInputEditText $codeInput;
    public final ProfileFragment fragment;
    public final MaterialButton $sendButton;
    public final AppBottomSheet dialog;

    public EmailOtpVerifyClickListener(TextInputEditText $emailInput, TextInputEditText $codeInput, ProfileFragment profileFragment, MaterialButton $sendButton, AppBottomSheet appBottomSheet) {
        this.$emailInput = $emailInput;
        this.$codeInput = $codeInput;
        this.fragment = profileFragment;
        this.$sendButton = $sendButton;
        this.dialog = appBottomSheet;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View it) {
        Editable editable = this.$emailInput.getText();
        String value = editable != null ? editable.toString() : null;
        if (value == null) {
            value = "";
        }
        // The e-mail is trimmed and lower-cased with Locale.ROOT before validation, so the task
        // gets the same form the check accepted.
        String string = StringsKt.trim(value).toString().toLowerCase(Locale.ROOT);
        Editable editable2 = this.$codeInput.getText();
        String value2 = editable2 != null ? editable2.toString() : null;
        if (value2 == null) {
            value2 = "";
        }
        String code = StringsKt.trim(value2).toString();
        // The e-mail is checked before the code, so when both are wrong only the invalid-email
        // toast appears.
        if (!ProfileFragment.isValidEmail(string)) {
            String string2 = this.fragment.getString(R.string.email_otp_invalid_email);
            this.fragment.showErrorToast(string2);
        } else if (!Pattern.compile("^\\d{6}$").matcher(code).matches()) {
            String string3 = this.fragment.getString(R.string.email_otp_invalid_code);
            this.fragment.showErrorToast(string3);
        } else {
            MaterialButton button = this.$sendButton;
            // The button stored as $sendButton is the one disabled here and handed to the task.
            button.setEnabled(false);
            BuildersKt.launch(this.fragment.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new VerifyTelegramLinkTask(this.fragment, string, code, button, this.dialog, this.$codeInput));
        }
    }
}
