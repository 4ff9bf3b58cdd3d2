/*
 * Re-evaluates a button each time its input's text changes, passing the input, the button and the
 * held validator object to ProfileFragment.updateCodeButton.
 */
package app.stream;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import kotlin.jvm.internal.Ref;

public final class ValidatedFieldWatcher implements TextWatcher {
    public final MaterialButton button;
    public final TextInputEditText input;
    public final Ref.ObjectRef<String> validator;

    public ValidatedFieldWatcher(TextInputEditText textInputEditText, MaterialButton materialButton, Ref.ObjectRef<String> streamRef) {
        this.input = textInputEditText;
        this.button = materialButton;
        this.validator = streamRef;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // The validator is captured at construction and passed unchanged on every edit; only
        // onTextChanged triggers the update.
        ProfileFragment.updateCodeButton(this.input, this.button, this.validator);
    }
}
