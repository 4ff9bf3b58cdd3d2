/*
 * Displays stream points as markers on a Huawei MapView and passes lifecycle calls on to it.
 * attach initialises the Huawei maps SDK once, builds the view and requests the map.
 * HuaweiMapReadyCallback later stores huaweiMap and replays the saved points. setPoints keeps
 * markersByKey (device id to marker) and markerPoints (marker to point) in step while it removes,
 * updates or adds markers to match the latest list. Before the map exists and after onDestroy,
 * calls only store the list or do nothing.
 */
package app.map;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.huawei.hms.maps.CameraUpdateFactory;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.MapView;
import com.huawei.hms.maps.MapsInitializer;
import com.huawei.hms.maps.model.BitmapDescriptor;
import com.huawei.hms.maps.model.BitmapDescriptorFactory;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;
import com.solvorio.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Map host backed by a Huawei [MapView]; keeps one marker per stream point, keyed by device id,
 * and remembers the point behind each marker.
 */
public final class HuaweiMapHost implements MapHost {
    public final Context context;
    public final LinkedHashMap markersByKey;
    /**
     * Marker to the MapStreamPoint it currently shows, filled instead of marker tags. Each marker
     * in markersByKey has an entry here, and removal prunes both maps together.
     */
    public final LinkedHashMap markerPoints;
    public HuaweiMap huaweiMap;
    /**
     * Last list given to setPoints, kept while the map is missing so the ready callback can replay
     * it.
     */
    public List points;
    public MapView mapView;
    public BitmapDescriptor studioIcon;
    public BitmapDescriptor mobileIcon;
    public MapHost.MarkerTapListener listener;
    /**
     * Becomes true only after MapsInitializer.initialize returns normally, so a failed attempt is
     * tried again on the next attach.
     */
    public boolean initialized;

    public HuaweiMapHost(Context context) {
        this.context = context;
        this.markersByKey = new LinkedHashMap();
        this.markerPoints = new LinkedHashMap();
        this.points = CollectionsKt.emptyList();
    }

    @Override // app.map.MapHost
    public void attach(ViewGroup container, Bundle bundle) {
        Intrinsics.checkNotNullParameter(container, "container");
        container.removeAllViews();
        if (!this.initialized) {
            // Any exception is logged and swallowed; the MapView below is created whether or not
            // initialisation succeeded.
            try {
                if (!StringsKt.isBlank("")) {
                    MapsInitializer.setApiKey("");
                }
                MapsInitializer.initialize(this.context);
                this.initialized = true;
            } catch (Exception e) {
                Log.e("HuaweiMapHost", "Huawei MapsInitializer failed", e);
            }
        }
        MapView mapView = new MapView(this.context);
        container.addView(mapView, new FrameLayout.LayoutParams(-1, -1));
        this.mapView = mapView;
        // Created, started and resumed at once, so the view is live without waiting for the host's
        // next lifecycle callbacks.
        mapView.onCreate(bundle);
        mapView.onStart();
        mapView.onResume();
        mapView.getMapAsync(new HuaweiMapReadyCallback(this));
    }

    @Override // app.map.MapHost
    public void resetView() {
        HuaweiMap huaweiMap = this.huaweiMap;
        if (huaweiMap != null) {
            // Same target as the ready callback's first camera move, animated; ignored until the
            // map exists.
            huaweiMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(20.0d, 0.0d), 2.0f));
        }
    }

    @Override // app.map.MapHost
    public void setPoints(List list) {
        Intrinsics.checkNotNullParameter(list, "points");
        // Stored before the null check so the ready callback can draw it later.
        this.points = list;
        HuaweiMap huaweiMap = this.huaweiMap;
        if (huaweiMap != null) {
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
            // Stale keys are listed first and removed afterwards, so the key set is not changed
            // while it is iterated.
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
                    // Also dropped from markerPoints, so no point stays mapped to a marker that
                    // has been removed from the map.
                    this.markerPoints.remove(removedMarker);
                    removedMarker.remove();
                }
            }
            Iterator pointIterator = list.iterator();
            while (pointIterator.hasNext()) {
                MapStreamPoint mapStreamPoint = (MapStreamPoint) pointIterator.next();
                LatLng latLng = new LatLng(mapStreamPoint.latitude, mapStreamPoint.longitude);
                // Only source "studio" uses the studio pin; anything else uses the mobile pin.
                BitmapDescriptor bitmapDescriptor = Intrinsics.areEqual(mapStreamPoint.source, "studio") ? this.studioIcon : this.mobileIcon;
                String deviceId = mapStreamPoint.deviceId;
                Marker marker = (Marker) linkedHashMap.get(deviceId);
                String title = mapStreamPoint.displayName;
                if (marker != null) {
                    marker.setPosition(latLng);
                    marker.setTitle(title);
                    // Overwrites the point kept for this marker. With duplicate device ids in one
                    // list, the last point wins.
                    this.markerPoints.put(marker, mapStreamPoint);
                    // A null icon keeps whatever icon the marker already shows.
                    if (bitmapDescriptor != null) {
                        marker.setIcon(bitmapDescriptor);
                    }
                } else {
                    // The pin's bottom centre sits on the coordinate. A null marker is not
                    // recorded in either map, so the device is retried on the next setPoints.
                    Marker addedMarker = huaweiMap.addMarker(new MarkerOptions().position(latLng).title(title).icon(bitmapDescriptor).anchor(0.5f, 1.0f));
                    if (addedMarker != null) {
                        this.markerPoints.put(addedMarker, mapStreamPoint);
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
        HuaweiMap huaweiMap = this.huaweiMap;
        if (huaweiMap != null) {
            // The exact string "satellite" gives type 4; every other value gives type 1. Calling
            // equals on mapType requires it to be non-null.
            huaweiMap.setMapType(mapType.equals("satellite") ? 4 : 1);
        }
    }

    /**
     * Renders the drawable into a bitmap of at least 48 by 64 pixels for use as a marker icon. A
     * 30 by 40 drawable is stretched to 48 by 64, while 96 by 128 stays as is. Returns null if the
     * resource yields no drawable.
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
        // Both indexes are cleared together; the markers themselves go with the destroyed MapView.
        this.markersByKey.clear();
        this.markerPoints.clear();
        MapView mapView = this.mapView;
        if (mapView != null) {
            mapView.onDestroy();
        }
        this.mapView = null;
        this.huaweiMap = null;
    }

    @Override // app.map.MapHost
    public void onLowMemory() {
        // These lifecycle forwards are no-ops while mapView is null, which is the case before
        // attach and after onDestroy.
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
