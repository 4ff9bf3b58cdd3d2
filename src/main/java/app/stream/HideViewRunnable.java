/*
 * Hides a text view when run, for example when posted with a delay; both kind values set it to
 * GONE (8), so it no longer takes layout space.
 */
package app.stream;

import android.widget.TextView;

public final class HideViewRunnable implements Runnable {
    public final int kind;
    public final TextView view;

    public HideViewRunnable(TextView textView, int i) {
        this.kind = i;
        this.view = textView;
    }

    @Override
    public final void run() {
        TextView textView = this.view;
        switch (this.kind) {
            case 0:
                textView.setVisibility(8);
                return;
            default:
                textView.setVisibility(8);
                return;
        }
    }
}
