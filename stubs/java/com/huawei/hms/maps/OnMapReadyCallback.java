/*
 * Stand-in for Huawei's map SDK ready callback (com.huawei.hms.maps): receives the map of a
 * MapView once it can be used.
 */
package com.huawei.hms.maps;

public interface OnMapReadyCallback {
    void onMapReady(HuaweiMap map);
}
