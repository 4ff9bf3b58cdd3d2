/*
 * Stand-in for Huawei's map SDK marker image (com.huawei.hms.maps.model): the bitmap a marker is
 * drawn with.
 */
package com.huawei.hms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
