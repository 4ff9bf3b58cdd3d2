/*
 * Reveals the search sheet's content once its dialog is on screen: the root starts transparent
 * and 18dp low (MainActivity.showSearchSheet) and fades in while sliding up into place. The
 * dialog's Cancel button takes the palette's accent colour.
 */
package app.api;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.solvorio.MainActivity;

public final class ShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final MainActivity activity;
    public final View root;

    public ShowListener(AlertDialog dialog, MainActivity activity, View root) {
        this.dialog = dialog;
        this.activity = activity;
        this.root = root;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        Button cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (cancel != null) cancel.setTextColor(activity.palette.accent);
        root.animate().cancel();
        root.animate().alpha(1f).translationY(0f).setDuration(180).start();
    }
}
