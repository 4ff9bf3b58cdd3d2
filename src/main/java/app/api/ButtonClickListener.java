/*
 * One click handler type serves several MainActivity buttons, and kind chooses the action. Kinds 0
 * and 5 show the map screen, and 2 and any unlisted kind toggle the stream. Kind 3 opens the
 * search sheet and 4 the top screen. Kinds 1 and 6 animate their button before opening the map.
 */
package app.api;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

import com.solvorio.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ButtonClickListener implements View.OnClickListener {
    public final int kind;
    public final MainActivity activity;

    public ButtonClickListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity activity = this.activity;
        switch (kind) {
            case 0:
                {
                    int defaultFlag = MainActivity.DEFAULT_FLAG;
                    activity.showMapScreen();
                    return;
                }
            case 1:
                {
                    // dockTop is set late. Reading it before it is set throws
                    // UninitializedPropertyAccessException instead of animating a null view.
                    View dockTop = activity.dockTop;
                    if (dockTop == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("dockTop");
                        // Never reached, because the call above always throws; this line only ends
                        // the branch.
                        throw null;
                    }
                    // Animates the dock view, not the view passed to onClick, before opening the
                    // map.
                    MainActivity.animatePress(dockTop);
                    activity.openMap();
                    return;
                }
            case 2:
                {
                    int defaultFlag = MainActivity.DEFAULT_FLAG;
                    activity.toggleStream();
                    return;
                }
            case 3:
                {
                    int defaultFlag = MainActivity.DEFAULT_FLAG;
                    activity.showSearchSheet();
                    return;
                }
            case 4:
                {
                    int defaultFlag = MainActivity.DEFAULT_FLAG;
                    activity.showProfileScreen();
                    return;
                }
            case 5:
                {
                    int defaultFlag = MainActivity.DEFAULT_FLAG;
                    activity.showMapScreen();
                    return;
                }
            case 6:
                {
                    // Same pattern and check as kind 1, applied to the top stream's left button.
                    AppCompatImageButton topStreamLeftButton = activity.topStreamLeftButton;
                    if (topStreamLeftButton == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("topStreamLeftButton");
                        throw null;
                    }
                    MainActivity.animatePress(topStreamLeftButton);
                    activity.openMap();
                    return;
                }
            default:
                {
                    int defaultFlag = MainActivity.DEFAULT_FLAG;
                    activity.toggleStream();
                    return;
                }
        }
    }
}
