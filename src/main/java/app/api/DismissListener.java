/*
 * Closing the search sheet: the field that had focus in the dialog gives it up and the keyboard
 * is hidden, so it does not stay open over the screen below.
 */
package app.api;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.solvorio.MainActivity;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;
    public final AlertDialog dialog;

    public DismissListener(MainActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        View focused = dialog.getCurrentFocus();
        if (focused != null) focused.clearFocus();
        activity.hideKeyboard(focused);
    }
}
