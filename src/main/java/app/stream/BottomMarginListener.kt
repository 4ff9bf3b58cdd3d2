/*
 * On each layout pass, measures how far the visible overlapping views cover the anchor's bottom
 * edge. It adds that overlap to a base bottom margin on the target view and passes the same value
 * to the map controls.
 */
package app.stream

import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout

internal class BottomMarginListener(
    private val anchor: View,
    private val tmpLocation: IntArray,
    private val overlappingViews: java.util.ArrayList<View?>,
    private val targetView: View,
    private val baseMargin: Int,
    private val controls: MapFragment
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        if (anchor.height == 0 || !anchor.isShown) return
        anchor.getLocationInWindow(tmpLocation)
        val anchorTop = tmpLocation[1]
        val anchorBottom = anchorTop + anchor.height
        var overlapPx = 0
        for (view in overlappingViews) {
            if (view == null || !view.isShown || view.height == 0) continue
            view.getLocationInWindow(tmpLocation)
            // Positive when the view's top sits above the anchor's bottom; for example, an anchor
            // bottom of 1200 and a view top of 1150 give 50.
            val overlap = anchorBottom - tmpLocation[1]
            if (overlap > overlapPx) overlapPx = overlap
        }
        // Clamped so the overlap never goes below zero or exceeds the anchor's height.
        overlapPx = overlapPx.coerceIn(0, anchor.height)
        val params = targetView.layoutParams as FrameLayout.LayoutParams
        val newMargin = baseMargin + overlapPx
        if (params.bottomMargin != newMargin) {
            params.bottomMargin = newMargin
            targetView.layoutParams = params
        }
        if (controls.navigationOverlapPx != overlapPx) {
            controls.navigationOverlapPx = overlapPx
            controls.updateNavigationOverlap()
        }
    }
}
