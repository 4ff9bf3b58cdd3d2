/*
 * Layout-change listener that fires its action once. On the first layout change it
 * unregisters itself and then calls owner.invoke(), and every kind value takes the same steps.
 */
package app.api;

import android.view.View;

import kotlin.jvm.functions.Function0;

public final class OneShotLayoutListener implements View.OnLayoutChangeListener {
    public final int kind;
    public final Function0<?> owner;

    public OneShotLayoutListener(Function0<?> owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (this.kind) {
            case 0:
                // Removing the listener before invoke means a layout caused by invoke does not
                // call back into this listener.
                view.removeOnLayoutChangeListener(this);
                this.owner.invoke();
                break;
            case 1:
                view.removeOnLayoutChangeListener(this);
                this.owner.invoke();
                break;
            default:
                view.removeOnLayoutChangeListener(this);
                this.owner.invoke();
                break;
        }
    }
}
