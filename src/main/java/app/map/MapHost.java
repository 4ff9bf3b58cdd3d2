/*
 * A native map backend for the map screen (Google or Huawei maps). The screen attaches it to a
 * container, hands it the stream points to draw as markers, picks the basemap type, sends the
 * camera back to the world view and forwards its lifecycle calls. A marker tap reaches the
 * screen through the MarkerTapListener it sets.
 */
package app.map;

import android.os.Bundle;
import android.view.ViewGroup;

import java.util.List;

public interface MapHost {

    /** Receives the stream point behind a tapped marker. */
    interface MarkerTapListener {
        void onMarkerTap(MapStreamPoint point);
    }

    void attach(ViewGroup container, Bundle bundle);

    void resetView();

    void setPoints(List list);

    void setListener(MarkerTapListener listener);

    void setMapType(String mapType);

    void onDestroy();

    void onLowMemory();

    void onPause();

    void onResume();

    void onStart();

    void onStop();
}
