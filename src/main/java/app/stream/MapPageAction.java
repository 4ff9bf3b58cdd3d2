/*
 * A request from the map page, run on the UI thread for WebBridge; kind chooses it. Kind 1 shows
 * the page's active-stream count (an Integer) on the map screen, kind 2 opens the favourites list
 * of the MapFragment in arg, and kind 3 stores the basemap mode the page picked (a String; a
 * missing or unknown mode is stored as "auto") and applies it to the map and its label.
 */
package app.stream;

import app.api.BasemapSettings;

public final class MapPageAction implements Runnable {
    public final MapFragment fragment;
    public final int kind;
    public final Object arg;

    public MapPageAction(MapFragment fragment, int kind, Object arg) {
        this.fragment = fragment;
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public final void run() {
        MapFragment mapFragment = this.fragment;
        switch (this.kind) {
            case 1:
                mapFragment.setActiveCount((Integer) this.arg);
                return;
            case 2:
                ((MapFragment) this.arg).loadFavoriteMarkers();
                return;
            default:
                if (!mapFragment.isAdded()) {
                    return;
                }
                String mode = (String) this.arg;
                BasemapSettings.setBasemap(mapFragment.requireContext(), mode == null ? "auto" : mode);
                mapFragment.refreshBasemap();
                mapFragment.updateBasemapLabel();
                return;
        }
    }
}
