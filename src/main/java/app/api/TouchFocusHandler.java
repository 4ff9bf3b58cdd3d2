/*
 * Touch listener that, on ACTION_DOWN (action 0), clears the field's focus and hides the keyboard
 * for the touched view. It always returns false, so the touch still reaches the view's normal
 * handling.
 */
package app.api;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.solvorio.MainActivity;

public final class TouchFocusHandler implements View.OnTouchListener {
    public final EditText field;
    public final MainActivity activity;

    public TouchFocusHandler(EditText field, MainActivity activity) {
        this.field = field;
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        int defaultFlag = MainActivity.DEFAULT_FLAG;
        if (event.getAction() == 0) {
            this.field.clearFocus();
            this.activity.hideKeyboard(view);
        }
        return false;
    }
}
