/*
 * Value object for one streaming device on the map: its id, display and share text, coordinates,
 * pin flag, source, viewer count and topics. Equality compares every field. Hashing and toString
 * also include a streaming flag that is always true and has no field of its own.
 */
package app.map;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class MapStreamPoint {
    /**
     * Marker key in both map hosts; points with the same id share one marker.
     */
    public final String deviceId;
    public final String displayName;
    public final double latitude;
    public final double longitude;
    public final String shareTitle;
    /**
     * The map hosts compare this with "studio" to pick the pin icon; any other value shows the
     * mobile pin.
     */
    public final String source;
    /**
     * Compared with equals and hashed, so equality depends on element order as well as content.
     */
    public final List topics;
    public final boolean pinRequired;
    public final int viewers;

    public MapStreamPoint(String deviceId, String displayName, String shareTitle, double latitude, double longitude, boolean pinRequired, String source, int viewers, List topics) {
        // Only displayName is passed to Intrinsics.checkNotNullParameter; the other references are stored without such a
        // call.
        Intrinsics.checkNotNullParameter(displayName, "displayName");
        this.deviceId = deviceId;
        this.displayName = displayName;
        this.shareTitle = shareTitle;
        this.latitude = latitude;
        this.longitude = longitude;
        this.pinRequired = pinRequired;
        this.source = source;
        this.viewers = viewers;
        this.topics = topics;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MapStreamPoint)) {
            return false;
        }
        MapStreamPoint mapStreamPoint = (MapStreamPoint) obj;
        // deviceId, shareTitle, source and topics are dereferenced directly, so equals needs them
        // non-null, while displayName goes through Intrinsics.areEqual. Double.compare makes NaN equal to NaN
        // and 0.0 unequal to -0.0.
        return this.deviceId.equals(mapStreamPoint.deviceId) && Intrinsics.areEqual(this.displayName, mapStreamPoint.displayName) && this.shareTitle.equals(mapStreamPoint.shareTitle) && Double.compare(this.latitude, mapStreamPoint.latitude) == 0 && Double.compare(this.longitude, mapStreamPoint.longitude) == 0 && this.pinRequired == mapStreamPoint.pinRequired && this.source.equals(mapStreamPoint.source) && this.viewers == mapStreamPoint.viewers && this.topics.equals(mapStreamPoint.topics);
    }

    @Override
    public final int hashCode() {
        // Boolean.hashCode(true) mixes in the always-true streaming flag that toString prints, in
        // the same field order as toString.
        return this.topics.hashCode() + (((Boolean.hashCode(this.pinRequired) + (Boolean.hashCode(true) + (Double.hashCode(this.longitude) + (Double.hashCode(this.latitude) + ((this.deviceId.hashCode() * 31 + this.displayName.hashCode()) * 31 + this.shareTitle.hashCode()) * 31) * 31) * 31) * 31) * 31 + this.source.hashCode()) * 31 + this.viewers) * 31;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("MapStreamPoint(deviceId=");
        sb.append(this.deviceId);
        sb.append(", displayName=");
        sb.append(this.displayName);
        sb.append(", shareTitle=");
        sb.append(this.shareTitle);
        sb.append(", latitude=");
        sb.append(this.latitude);
        sb.append(", longitude=");
        sb.append(this.longitude);
        sb.append(", isStreaming=true, pinRequired=");
        sb.append(this.pinRequired);
        sb.append(", source=");
        sb.append(this.source);
        sb.append(", viewers=");
        sb.append(this.viewers);
        sb.append(", topics=");
        sb.append(this.topics);
        sb.append(")");
        return sb.toString();
    }
}
