/*
 * Gives a pressed view a brief shrink-and-restore animation: a down event scales it to 97% over 90
 * ms, and an up or cancel event returns it to full size over 150 ms.
 */
package app.stream;

import android.animation.ValueAnimator;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

public final class PressScaleTouchListener implements android.view.View.OnTouchListener {
    @Override // android.view.View$OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // On API 26 and above, with animators disabled system-wide, the view snaps back to scale 1
        // instead.
        if (Build.VERSION.SDK_INT >= 26 && !ValueAnimator.areAnimatorsEnabled()) {
            view.setScaleX(1.0f);
            view.setScaleY(1.0f);
        } else {
            int actionMasked = motionEvent.getActionMasked();
            if (actionMasked == 0) {
                view.animate().scaleX(0.97f).scaleY(0.97f).setDuration(90L).start();

            } else {
                if ((actionMasked == 1 || actionMasked == 3)) {
                    view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150L).start();
                }

            }
        }
        // Returning false leaves the event unconsumed, so click handling still runs.
        return false;
    }
}
