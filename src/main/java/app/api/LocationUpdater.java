/*
 * Receives location fixes and forwards them to a LocationProvider. Each new Location becomes the
 * provider's lastLocation and is then passed to locationState.setValue. Provider enable and disable
 * events only null-check their argument, and status changes are ignored.
 */
package app.api;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public final class LocationUpdater implements LocationListener {
    public final LocationProvider owner;

    public LocationUpdater(LocationProvider owner) {
        this.owner = owner;
    }

    @Override
    public final void onLocationChanged(Location location) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(location, "location");
        location.getLatitude();
        location.getLongitude();
        LocationProvider provider = this.owner;
        // lastLocation is written before locationState is notified, so code that reacts to the
        // notification can already read the same fix from the provider.
        provider.lastLocation = location;
        kotlinx.coroutines.flow.MutableStateFlow locationState = provider.locationState;
        locationState.getClass();
        locationState.setValue(location);
    }

    @Override
    public final void onProviderDisabled(String provider) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(provider, "provider");
    }

    @Override
    public final void onProviderEnabled(String provider) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(provider, "provider");
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {}
}
