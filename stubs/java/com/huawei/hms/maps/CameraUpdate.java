/*
 * Stand-in for Huawei's map SDK camera move (com.huawei.hms.maps): the point to centre on and the
 * zoom level to show it at.
 */
package com.huawei.hms.maps;

import com.huawei.hms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
