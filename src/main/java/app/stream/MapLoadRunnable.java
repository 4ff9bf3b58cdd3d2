/*
 * Runnable for a MapFragment that does one of two jobs, chosen by the constructor's mode, reading
 * and changing the fragment's state directly.
 */
package app.stream;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.solvorio.MainActivity;

/**
 * Mode 0 loads the map page into the viewer, any other mode keeps the screen on and hides navigation.
 */
public final class MapLoadRunnable implements Runnable {
    public final int mode;
    public final MapFragment fragment;

    public MapLoadRunnable(MapFragment mapFragment, int i) {
        this.mode = i;
        this.fragment = mapFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0: {
                MapFragment mapFragment = this.fragment;
                // markerVideoLoaded is set before loading, so a later run skips loading while the
                // flag stays true. Nothing loads while loadingBlocked is set or the fragment is
                // not added.
                if (mapFragment.isAdded() && !mapFragment.loadingBlocked && !mapFragment.markerVideoLoaded) {
                    mapFragment.markerVideoLoaded = true;
                    View viewerContainer = mapFragment.viewerContainer;
                    // INVISIBLE hides the container during the page load but keeps its layout
                    // space.
                    viewerContainer.setVisibility(4);
                    // The page gets the language tag of the first configured locale as its lang
                    // parameter.
                    mapFragment.ensureViewerWebView().loadUrl("https://app.example/__sc_map/map.html?lang=" + mapFragment.getResources().getConfiguration().getLocales().get(0).toLanguageTag());
                }
                return;
            }
            default: {
                MapFragment mapFragment = this.fragment;
                mapFragment.setKeepScreenOn(true);
                MainActivity mainActivity = null;
                FragmentActivity activity = mapFragment.getActivity();
                if (activity instanceof MainActivity) {
                    mainActivity = (MainActivity) activity;
                }
                if (mainActivity != null) {
                    mainActivity.updateNavVisibility(false);
                }
                return;
            }
        }
    }
}
