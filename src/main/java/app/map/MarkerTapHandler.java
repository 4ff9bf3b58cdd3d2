/*
 * Marker click listener of both native map hosts: it looks up the stream point behind the tapped
 * marker (the marker's tag on Google maps, the host's marker-to-point map on Huawei maps) and
 * hands it to the host's MarkerTapListener. Kind 8 serves a GoogleMapHost, kind 9 a
 * HuaweiMapHost. It returns true when a point was handed on, so the map skips its own info window.
 */
package app.map;

import com.google.android.gms.maps.GoogleMap;
import com.huawei.hms.maps.HuaweiMap;

public final class MarkerTapHandler implements GoogleMap.OnMarkerClickListener, HuaweiMap.OnMarkerClickListener {
    public final int kind;
    public final Object host;

    public MarkerTapHandler(int kind, Object host) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {
        Object tag = marker.getTag();
        return forward(tag instanceof MapStreamPoint ? (MapStreamPoint) tag : null, ((GoogleMapHost) this.host).listener);
    }

    @Override
    public final boolean onMarkerClick(com.huawei.hms.maps.model.Marker marker) {
        HuaweiMapHost huaweiMapHost = (HuaweiMapHost) this.host;
        return forward((MapStreamPoint) huaweiMapHost.markerPoints.get(marker), huaweiMapHost.listener);
    }

    private static boolean forward(MapStreamPoint point, MapHost.MarkerTapListener listener) {
        if (point == null || listener == null) {
            return false;
        }
        listener.onMarkerTap(point);
        return true;
    }
}
