/*
 * Stand-in for Huawei's map SDK view (com.huawei.hms.maps). A plain FrameLayout that follows the
 * lifecycle calls its host forwards (kept as state) and owns one HuaweiMap; getMapAsync hands that
 * map to the callback on the main thread, unless the view has been destroyed by then. Map tiles are
 * not drawn.
 */
package com.huawei.hms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public final class MapView extends FrameLayout {
    private final HuaweiMap map = new HuaweiMap();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean created;
    private boolean started;
    private boolean resumed;
    private boolean destroyed;

    public MapView(Context context) {
        super(context);
    }

    public void onCreate(Bundle savedInstanceState) {
        this.created = true;
    }

    public void onStart() {
        this.started = true;
    }

    public void onResume() {
        this.resumed = true;
    }

    public void onPause() {
        this.resumed = false;
    }

    public void onStop() {
        this.started = false;
    }

    public void onLowMemory() {
        // No tiles are drawn or cached, so there is nothing to free.
    }

    public void onDestroy() {
        this.destroyed = true;
        this.mainHandler.removeCallbacksAndMessages(null);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        this.mainHandler.post(() -> {
            if (this.created && !this.destroyed) {
                callback.onMapReady(this.map);
            }
        });
    }
}
