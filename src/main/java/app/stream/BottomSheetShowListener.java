/*
 * Adjusts the filter bottom sheet once it is shown. It makes the sheet's frame transparent,
 * configures its BottomSheetBehavior, and limits the height of the scroll area.
 */
package app.stream;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import kotlin.jvm.internal.Intrinsics;

public final class BottomSheetShowListener implements DialogInterface.OnShowListener {
    public final BottomSheetDialog dialog;
    public final LinearLayout content;
    public final MapFragment owner;
    public final ScrollView scroll;

    public BottomSheetShowListener(BottomSheetDialog appBottomSheet, MapFragment mapFragment, LinearLayout linearLayout, ScrollView scrollView) {
        this.dialog = appBottomSheet;
        this.owner = mapFragment;
        this.content = linearLayout;
        this.scroll = scrollView;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        View findViewById = this.dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (findViewById != null) {
            // A transparent frame keeps the frame's own fill from covering the content's rounded
            // top corners.
            findViewById.setBackgroundColor(0);
        }
        if (findViewById != null) {
            BottomSheetBehavior behavior = BottomSheetBehavior.from(findViewById);
            Intrinsics.checkNotNullExpressionValue(behavior, "from(...)");
            behavior.setSkipCollapsed(true);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        // Cap the scrollable content at 56% of the screen height.
        int i = (int) (this.owner.getResources().getDisplayMetrics().heightPixels * 0.56f);
        // Height is compared in onShow, after the sheet's views exist; on a 2000 px tall screen
        // the cap is 1120 px, and content that fits keeps its wrap-content height.
        if (this.content.getHeight() > i) {
            ScrollView scrollView = this.scroll;
            ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
            layoutParams.height = i;
            scrollView.setLayoutParams(layoutParams);
        }
    }
}
