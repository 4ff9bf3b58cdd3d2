/*
 * Re-evaluates a button whenever its input's text changes, by passing the input and the button to
 * ProfileFragment.updateSixDigitButton.
 */
package app.stream;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

public final class FieldButtonWatcher implements TextWatcher {
    public final TextInputEditText input;
    public final MaterialButton button;

    public FieldButtonWatcher(TextInputEditText textInputEditText, MaterialButton materialButton) {
        this.input = textInputEditText;
        this.button = materialButton;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    /**
     * Only onTextChanged does work and the other two callbacks are empty, so the update runs once
     * per edit, after the text has already changed.
     */
    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        ProfileFragment.updateSixDigitButton(this.input, this.button);
    }
}
