/*
 * Click listener that closes the bottom sheet given to its constructor whenever the view it is
 * attached to is tapped.
 */
package app.stream;

import android.view.View;

import app.ui.AppBottomSheet;

public final class DismissClickListener implements View.OnClickListener {
    public final int mode;
    public final AppBottomSheet dialog;

    public DismissClickListener(AppBottomSheet dialog, int i) {
        this.mode = i;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View it) {
        dialog.dismiss();
    }
}
