/*
 * Handles back presses for the map screen in priority order: a visible viewer is closed first,
 * otherwise a visible marker info bar is cleared, and otherwise the press is passed on to the
 * activity. Visibility 0 is View.VISIBLE.
 */
package app.stream;

import android.view.View;

import androidx.activity.OnBackPressedCallback;

public final class BackPressCallback extends OnBackPressedCallback {
    public final MapFragment fragment;

    public BackPressCallback(MapFragment mapFragment) {
        super(true);
        this.fragment = mapFragment;
    }

    @Override
    public final void handleOnBackPressed() {
        View viewerContainer = this.fragment.viewerContainer;
        if (viewerContainer.getVisibility() == 0) {
            MapFragment.hideViewerAndShowControls(this.fragment);
            return;
        }
        View markerInfoBar = this.fragment.markerInfoBar;
        if (markerInfoBar.getVisibility() == 0) {
            this.fragment.clearMarker();
        } else {
            // Disable this callback so the activity handles the back press itself.
            setEnabled(false);
            this.fragment.requireActivity().getOnBackPressedDispatcher().onBackPressed();
            // Re-enables this callback after the dispatch returns, undoing the change made
            // before it.
            setEnabled(true);
        }
    }
}
