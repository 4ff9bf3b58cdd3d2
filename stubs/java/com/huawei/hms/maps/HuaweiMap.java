/*
 * Stand-in for Huawei's map SDK map object (com.huawei.hms.maps). Nothing is drawn; the map keeps
 * as state what it would show: the camera target and zoom (moves take effect at once, animated or
 * not), the map type, the markers added and not yet removed, the UI settings and the marker click
 * listener.
 */
package com.huawei.hms.maps;

import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class HuaweiMap {
    /** Called with the marker the user tapped; returns true when it handled the tap. */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private LatLng cameraTarget = new LatLng(0.0d, 0.0d);
    private float cameraZoom;
    private int mapType = 1;
    private OnMarkerClickListener markerClickListener;

    public UiSettings getUiSettings() {
        return this.uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        this.cameraTarget = update.target;
        this.cameraZoom = update.zoom;
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setMapType(int type) {
        this.mapType = type;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        this.markers.add(marker);
        return marker;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    /** Takes a marker off the map (Marker.remove calls this). */
    public void removeMarker(Marker marker) {
        this.markers.remove(marker);
    }
}
