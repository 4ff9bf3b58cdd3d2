/*
 * Editor listener for MainActivity that hides the keyboard when input is finished, by an IME
 * action or by Enter.
 */
package app.api;

import android.view.KeyEvent;
import android.widget.TextView;

import com.solvorio.MainActivity;

public final class EditorActionHandler implements TextView.OnEditorActionListener {
    public final MainActivity activity;

    public EditorActionHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
        int defaultFlag = MainActivity.DEFAULT_FLAG;

        // Check if this is a search/done/go action
        boolean isActionDone = (actionId == 3 || actionId == 6 || actionId == 2);

        // Check if this is an Enter key press
        boolean isEnterKey = keyEvent != null
            && keyEvent.getKeyCode() == 66  // KEYCODE_ENTER
            && keyEvent.getAction() == 0;   // ACTION_DOWN

        // Returning true consumes the event so the default IME handling is skipped. Other actions,
        // and the Enter key-up, return false and fall through.
        if (isActionDone || isEnterKey) {
            this.activity.hideKeyboard(view);
            return true;
        }

        return false;
    }
}
