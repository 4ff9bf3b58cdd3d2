/*
 * Completes setup of a Huawei map once its MapView delivers it. It stores the map on the host,
 * hides the toolbar and my-location button, and centres at latitude 20, longitude 0, zoom 2. It
 * then applies the saved basemap, creates missing pin icons and installs the marker click
 * listener. Last, it redraws any points that were set while the map was still missing.
 */
package app.map;

import app.api.BasemapSettings;

import com.huawei.hms.maps.CameraUpdateFactory;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.OnMapReadyCallback;
import com.huawei.hms.maps.model.LatLng;
import com.solvorio.R;

/** Map-ready callback of [HuaweiMapHost.attach]; configures the map and its marker click listener. */
public final class HuaweiMapReadyCallback implements OnMapReadyCallback {
    public final HuaweiMapHost host;

    public HuaweiMapReadyCallback(HuaweiMapHost huaweiMapHost) {
        this.host = huaweiMapHost;
    }

    @Override
    public final void onMapReady(HuaweiMap map) {
        // Set first because the host's setMapType and setPoints skip all work while huaweiMap is
        // null.
        this.host.huaweiMap = map;
        map.getUiSettings().setMapToolbarEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(20.0d, 0.0d), 2.0f));
        HuaweiMapHost huaweiMapHost = this.host;
        huaweiMapHost.setMapType(BasemapSettings.getBasemap(huaweiMapHost.context));
        if (this.host.studioIcon == null) {
            this.host.studioIcon = this.host.createPinIcon(R.drawable.ic_stream_pin_studio);
        }
        if (this.host.mobileIcon == null) {
            this.host.mobileIcon = this.host.createPinIcon(R.drawable.ic_stream_pin_mobile);
        }
        map.setOnMarkerClickListener(new MarkerTapHandler(9, this.host));
        // Skipped for an empty list, since a new map has no markers that would need removing.
        if (!this.host.points.isEmpty()) {
            this.host.setPoints(this.host.points);
        }
    }
}
