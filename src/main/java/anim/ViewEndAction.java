/*
 * End action of MainActivity.animatePress: once a pressed control has shrunk, it springs back to
 * full size. kind is the variant the caller picks; 1 is this restore to scale 1.
 */
package anim;

import android.view.View;

public final class ViewEndAction implements Runnable {
    public final View view;
    public final int kind;

    public ViewEndAction(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void run() {
        view.animate().scaleX(1f).scaleY(1f).setDuration(120).start();
    }
}
