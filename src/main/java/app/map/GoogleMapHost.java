/*
 * Shows stream points as markers on a Google MapView and passes Activity lifecycle calls on to it.
 * attach builds the view and requests the map asynchronously. Until GoogleMapReadyCallback stores
 * googleMap, resetView and setMapType do nothing and setPoints only remembers its list, which the
 * callback then replays. setPoints makes markersByKey match the new list: markers for vanished
 * device ids are removed, existing ones are moved and retitled, and new ones are added. onDestroy
 * drops the marker index and the map but keeps the last point list for a later attach.
 */
package app.map;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.solvorio.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Map host backed by a Google [MapView]; keeps one marker per stream point, keyed by device id.
 */
public final class GoogleMapHost implements MapHost {
    public final Context context;
    /**
     * Device id to its current Marker, kept in the order devices first got a marker.
     */
    public final LinkedHashMap markersByKey;
    public GoogleMap googleMap;
    /**
     * Last list given to setPoints, kept even while the map is missing so the ready callback can
     * draw it.
     */
    public List points;
    public MapView mapView;
    /**
     * Built lazily by createPinIcon; either icon stays null if its drawable cannot be loaded, and
     * markers added then get a null icon.
     */
    public BitmapDescriptor studioIcon;
    public BitmapDescriptor mobileIcon;
    public MapHost.MarkerTapListener listener;

    public GoogleMapHost(Context context) {
        this.context = context;
        this.markersByKey = new LinkedHashMap();
        this.points = CollectionsKt.emptyList();
    }

    @Override // app.map.MapHost
    public void attach(ViewGroup container, Bundle bundle) {
        Intrinsics.checkNotNullParameter(container, "container");
        // Removing old children first means repeated attach calls leave a single MapView in the
        // container.
        container.removeAllViews();
        MapView mapView = new MapView(this.context);
        container.addView(mapView, new FrameLayout.LayoutParams(-1, -1));
        this.mapView = mapView;
        // All three lifecycle steps run at once, so the new view is resumed without waiting for
        // the host's next onStart or onResume.
        mapView.onCreate(bundle);
        mapView.onStart();
        mapView.onResume();
        mapView.getMapAsync(new GoogleMapReadyCallback(this));
    }

    @Override // app.map.MapHost
    public void resetView() {
        GoogleMap googleMap = this.googleMap;
        if (googleMap != null) {
            // Same target as the initial camera in the ready callback, but animated; does nothing
            // before the map is ready.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(20.0d, 0.0d), 2.0f));
        }
    }

    @Override // app.map.MapHost
    public void setPoints(List list) {
        Intrinsics.checkNotNullParameter(list, "points");
        // Saved before the null check so a list set before the map is ready is not lost.
        this.points = list;
        GoogleMap googleMap = this.googleMap;
        if (googleMap != null) {
            if (this.studioIcon == null) {
                this.studioIcon = createPinIcon(R.drawable.ic_stream_pin_studio);
            }
            if (this.mobileIcon == null) {
                this.mobileIcon = createPinIcon(R.drawable.ic_stream_pin_mobile);
            }
            ArrayList deviceIds = new ArrayList(list.size());
            for (Object obj : list) {
                deviceIds.add(((MapStreamPoint) obj).deviceId);
            }
            // Stale keys are gathered into a separate list before any removal, so the key set is
            // never modified while it is being iterated.
            Set<String> set = CollectionsKt.toSet(deviceIds);
            LinkedHashMap linkedHashMap = this.markersByKey;
            Set<String> keySet = linkedHashMap.keySet();
            Intrinsics.checkNotNullExpressionValue(keySet, "<get-keys>(...)");
            // Markers whose device is no longer in the point list.
            ArrayList arrayList = new ArrayList();
            for (String key : keySet) {
                if (!set.contains((String) key)) {
                    arrayList.add(key);
                }
            }
            Iterator keyIterator = arrayList.iterator();
            while (keyIterator.hasNext()) {
                Marker removedMarker = (Marker) linkedHashMap.remove((String) keyIterator.next());
                if (removedMarker != null) {
                    // Removing the key only forgets the marker; Marker.remove also takes it off
                    // the map.
                    removedMarker.remove();
                }
            }
            Iterator pointIterator = list.iterator();
            while (pointIterator.hasNext()) {
                MapStreamPoint mapStreamPoint = (MapStreamPoint) pointIterator.next();
                LatLng latLng = new LatLng(mapStreamPoint.latitude, mapStreamPoint.longitude);
                // Only a source equal to "studio" gets the studio pin; every other source value
                // gets the mobile pin.
                BitmapDescriptor bitmapDescriptor = Intrinsics.areEqual(mapStreamPoint.source, "studio") ? this.studioIcon : this.mobileIcon;
                String deviceId = mapStreamPoint.deviceId;
                // If one list holds two points with the same device id, the first adds a marker
                // and the second updates it, so the later point's position, title and tag win.
                Marker marker = (Marker) linkedHashMap.get(deviceId);
                String title = mapStreamPoint.displayName;
                if (marker != null) {
                    marker.setPosition(latLng);
                    marker.setTitle(title);
                    marker.setTag(mapStreamPoint);
                    // A null icon leaves the marker's earlier icon in place instead of overwriting
                    // it.
                    if (bitmapDescriptor != null) {
                        marker.setIcon(bitmapDescriptor);
                    }
                } else {
                    // Anchor (0.5, 1.0) puts the bottom centre of the pin on the coordinate. On a
                    // null return nothing is stored, so the next setPoints tries to add this
                    // device again.
                    Marker addedMarker = googleMap.addMarker(new MarkerOptions().position(latLng).title(title).icon(bitmapDescriptor).anchor(0.5f, 1.0f));
                    if (addedMarker != null) {
                        addedMarker.setTag(mapStreamPoint);
                        linkedHashMap.put(deviceId, addedMarker);
                    }
                }
            }
        }
    }

    @Override // app.map.MapHost
    public void setListener(MapHost.MarkerTapListener listener) {
        this.listener = listener;
    }

    @Override // app.map.MapHost
    public void setMapType(String mapType) {
        GoogleMap googleMap = this.googleMap;
        if (googleMap != null) {
            // Only the exact string "satellite" selects type 4; any other value selects type 1.
            // mapType must be non-null because equals is called on it.
            googleMap.setMapType(mapType.equals("satellite") ? 4 : 1);
        }
    }

    /**
     * Draws a drawable resource into a bitmap of at least 48 by 64 pixels and wraps it as a marker
     * icon. For example, a 30 by 40 drawable is stretched to 48 by 64, and a 96 by 128 one keeps
     * its size. A size of -1, meaning no intrinsic size, also becomes 48 or 64. Returns null when
     * the resource gives no drawable.
     */
    public final BitmapDescriptor createPinIcon(int drawableRes) {
        Drawable drawable = this.context.getDrawable(drawableRes);
        if (drawable == null) {
            return null;
        }
        int intrinsicWidth = drawable.getIntrinsicWidth();
        if (intrinsicWidth < 48) {
            intrinsicWidth = 48;
        }
        int intrinsicHeight = drawable.getIntrinsicHeight();
        if (intrinsicHeight < 64) {
            intrinsicHeight = 64;
        }
        Bitmap createBitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
        Intrinsics.checkNotNullExpressionValue(createBitmap, "createBitmap(...)");
        Canvas canvas = new Canvas(createBitmap);
        drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
        drawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(createBitmap);
    }

    @Override // app.map.MapHost
    public void onDestroy() {
        // Only the local index is cleared; the markers go away with the destroyed MapView. With
        // googleMap null, later setPoints calls just store their list until the next attach.
        this.markersByKey.clear();
        MapView mapView = this.mapView;
        if (mapView != null) {
            mapView.onDestroy();
        }
        this.mapView = null;
        this.googleMap = null;
    }

    @Override // app.map.MapHost
    public void onLowMemory() {
        // This and the following lifecycle forwards do nothing before attach and after onDestroy,
        // since mapView is null then.
        MapView mapView = this.mapView;
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override // app.map.MapHost
    public void onPause() {
        MapView mapView = this.mapView;
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override // app.map.MapHost
    public void onResume() {
        MapView mapView = this.mapView;
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override // app.map.MapHost
    public void onStart() {
        MapView mapView = this.mapView;
        if (mapView != null) {
            mapView.onStart();
        }
    }

    @Override // app.map.MapHost
    public void onStop() {
        MapView mapView = this.mapView;
        if (mapView != null) {
            mapView.onStop();
        }
    }
}
