/*
 * Long-pressing opens the camera selector. It rebuilds the row with one TextView per entry of
 * zoomLabels and marks the entry at zoomIndex as selected. Each entry gets a
 * CameraSelectorItemClickListener bound to its index. The selector fades in if it was hidden, and
 * a new selectorJob built from HideAfterDelay and ioScope is stored. Nothing happens with one
 * camera or none, or while cameraSelector or cameraSelectorRow is null.
 */
package app.stream;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvorio.R;

import java.util.List;

public final class StreamLongClickListener implements View.OnLongClickListener {
    public final StreamFragment fragment;

    public StreamLongClickListener(StreamFragment streamFragment) {
        this.fragment = streamFragment;
    }

    @Override
    public final boolean onLongClick(View view) {
        StreamFragment streamFragment = this.fragment;
        if (((List) streamFragment.cameraIds).size() <= 1) {
            return true;
        }
        streamFragment.dismissCameraHint();
        View selector = streamFragment.cameraSelector;
        if (selector != null) {
            ViewGroup selectorRow = streamFragment.cameraSelectorRow;
            if (selectorRow != null) {
                kotlinx.coroutines.Job selectorJob = streamFragment.selectorJob;
                if (selectorJob != null) {
                    selectorJob.cancel(null);
                }
                // The row is cleared first, so repeated long presses rebuild the list instead of
                // appending to it.
                selectorRow.removeAllViews();
                int i = 0;
                for (Object obj : (Iterable) streamFragment.zoomLabels) {
                    int next = i + 1;
                    if (i < 0) {
                        kotlin.collections.CollectionsKt.throwIndexOverflow();
                        throw null;
                    }
                    String label = (String) obj;
                    TextView textView = new TextView(streamFragment.requireContext());
                    textView.setText(label);
                    textView.setTextColor(textView.getContext().getColor(android.R.color.white));
                    textView.setPadding(20, 10, 20, 10);
                    textView.setTextSize(13.0f);
                    textView.setBackground(textView.getContext().getDrawable(R.drawable.bg_camera_selector_item));
                    textView.setSelected(i == streamFragment.zoomIndex);
                    textView.setOnClickListener(new CameraSelectorItemClickListener(streamFragment, i));
                    // -2 is WRAP_CONTENT; items after the first get a start margin of 8 pixels.
                    ViewGroup.MarginLayoutParams marginLayoutParams = new LinearLayout.LayoutParams(-2, -2);
                    if (i > 0) {
                        marginLayoutParams.setMarginStart(8);
                    }
                    selectorRow.addView(textView, marginLayoutParams);
                    i = next;
                }
                // The entrance animation runs only when the selector is not already visible (0 is
                // View.VISIBLE), growing from 92% scale and zero alpha to full size and opacity
                // over 170 ms.
                if (selector.getVisibility() != 0) {
                    selector.setAlpha(0.0f);
                    selector.setScaleX(0.92f);
                    selector.setScaleY(0.92f);
                    selector.setVisibility(0);
                    selector.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(170L).start();
                }
                HideAfterDelay hideAfterDelay = new HideAfterDelay(streamFragment);
                streamFragment.selectorJob = kotlinx.coroutines.BuildersKt.launch(streamFragment.uiScope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT,
                        (scope, cont) -> hideAfterDelay.run((kotlin.coroutines.Continuation) cont));
            }
        }
        // Returning true consumes the long press, so the view's click listener does not also fire.
        return true;
    }
}
