/*
 * Finishes setting up a Google map once its MapView delivers it. It stores the map on the host,
 * hides the map toolbar and the my-location button, and centres the camera at latitude 20,
 * longitude 0, zoom 2. It then applies the saved basemap, builds any missing pin icons and
 * installs the marker click listener. Points passed to the host before the map existed are
 * replayed last, so they still get markers.
 */
package app.map;

import app.api.BasemapSettings;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.solvorio.R;

/** Map-ready callback of [GoogleMapHost.attach]; configures the map and its marker click listener. */
public final class GoogleMapReadyCallback implements OnMapReadyCallback {
    public final GoogleMapHost host;

    public GoogleMapReadyCallback(GoogleMapHost googleMapHost) {
        this.host = googleMapHost;
    }

    @Override
    public final void onMapReady(GoogleMap map) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(map, "map");
        // Stored first because the host's setMapType and setPoints do nothing while googleMap is
        // null.
        this.host.googleMap = map;
        map.getUiSettings().setMapToolbarEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(20.0d, 0.0d), 2.0f));
        GoogleMapHost googleMapHost = this.host;
        googleMapHost.setMapType(BasemapSettings.getBasemap(googleMapHost.context));
        if (this.host.studioIcon == null) {
            this.host.studioIcon = this.host.createPinIcon(R.drawable.ic_stream_pin_studio);
        }
        if (this.host.mobileIcon == null) {
            this.host.mobileIcon = this.host.createPinIcon(R.drawable.ic_stream_pin_mobile);
        }
        map.setOnMarkerClickListener(new MarkerTapHandler(8, this.host));
        // An empty list is not replayed, since no markers can exist yet on a freshly delivered
        // map.
        if (!this.host.points.isEmpty()) {
            this.host.setPoints(this.host.points);
        }
    }
}
