/*
 * Stand-in for Huawei's map SDK marker (com.huawei.hms.maps.model): a pin on one HuaweiMap with
 * its position, title, icon and anchor; remove() takes it off that map.
 */
package com.huawei.hms.maps.model;

import com.huawei.hms.maps.HuaweiMap;

public final class Marker {
    private final HuaweiMap map;
    private LatLng position;
    private String title;
    private BitmapDescriptor icon;
    private final float anchorU;
    private final float anchorV;

    public Marker(HuaweiMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.position;
        this.title = options.title;
        this.icon = options.icon;
        this.anchorU = options.anchorU;
        this.anchorV = options.anchorV;
    }

    public void remove() {
        this.map.removeMarker(this);
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }
}
