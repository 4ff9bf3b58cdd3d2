/*
 * Immutable row describing one listed stream: device id, display name, viewer count, share title,
 * PIN flag, source, topics, last broadcast time and optional coordinates. withViewers builds a
 * copy that differs only in the viewer count and leaves the original item untouched. equals,
 * hashCode and toString cover all ten fields in declaration order.
 */
package app.api;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class StreamListItem {
  public final String deviceId;
  public final String displayName;
  public final int viewers;
  public final String shareTitle;
  public final boolean pinRequired;
  public final String source;
  /**
   * Stored as passed, and withViewers hands the same list reference to the copy, so both items
   * share it.
   */
  public final List topics;
  /**
   * This and the two coordinates may be null; hashCode counts null as 0 for them.
   */
  public final Long lastBroadcastAt;
  public final Double latitude;
  public final Double longitude;

  public StreamListItem(
      String deviceId,
      String displayName,
      int viewers,
      String shareTitle,
      boolean pinRequired,
      String source,
      List topics,
      Long lastBroadcastAt,
      Double latitude,
      Double longitude) {
    // deviceId is not checked and may be null here.
    Intrinsics.checkNotNullParameter(displayName, "displayName");
    Intrinsics.checkNotNullParameter(shareTitle, "shareTitle");
    Intrinsics.checkNotNullParameter(source, "source");
    Intrinsics.checkNotNullParameter(topics, "topics");
    this.deviceId = deviceId;
    this.displayName = displayName;
    this.viewers = viewers;
    this.shareTitle = shareTitle;
    this.pinRequired = pinRequired;
    this.source = source;
    this.topics = topics;
    this.lastBroadcastAt = lastBroadcastAt;
    this.latitude = latitude;
    this.longitude = longitude;
  }

  /**
   * Reads every field of item and rebuilds it through the constructor with newViewers. E.g. for an
   * item with 3 viewers, withViewers(item, 5) yields an item equal in every other field with 5
   * viewers, while the original still reports 3.
   */
  public static StreamListItem withViewers(StreamListItem item, int newViewers) {
    String deviceId = item.deviceId;
    String displayName = item.displayName;
    String shareTitle = item.shareTitle;
    boolean pinRequired = item.pinRequired;
    String source = item.source;
    List topics = item.topics;
    Long lastBroadcastAt = item.lastBroadcastAt;
    Double latitude = item.latitude;
    Double longitude = item.longitude;
    Intrinsics.checkNotNullParameter(displayName, "displayName");
    Intrinsics.checkNotNullParameter(shareTitle, "shareTitle");
    Intrinsics.checkNotNullParameter(source, "source");
    Intrinsics.checkNotNullParameter(topics, "topics");
    return new StreamListItem(
        deviceId,
        displayName,
        newViewers,
        shareTitle,
        pinRequired,
        source,
        topics,
        lastBroadcastAt,
        latitude,
        longitude);
  }

  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof StreamListItem)) {
      return false;
    }
    StreamListItem that = (StreamListItem) other;
    if (!Intrinsics.areEqual(this.deviceId, that.deviceId)) {
      return false;
    }
    if (!Intrinsics.areEqual(this.displayName, that.displayName)) {
      return false;
    }
    // viewers and pinRequired are compared by value; every reference field goes through
    // Intrinsics.areEqual.
    if (this.viewers != that.viewers) {
      return false;
    }
    if (!Intrinsics.areEqual(this.shareTitle, that.shareTitle)) {
      return false;
    }
    if (this.pinRequired != that.pinRequired) {
      return false;
    }
    if (!Intrinsics.areEqual(this.source, that.source)) {
      return false;
    }
    if (!Intrinsics.areEqual(this.topics, that.topics)) {
      return false;
    }
    if (!Intrinsics.areEqual(this.lastBroadcastAt, that.lastBroadcastAt)) {
      return false;
    }
    if (!Intrinsics.areEqual(this.latitude, that.latitude)) {
      return false;
    }
    if (!Intrinsics.areEqual(this.longitude, that.longitude)) {
      return false;
    }
    return true;
  }

  public int hashCode() {
    // Folds field hashes with a factor of 31 in field order, so each field is weighted by 31
    // raised to the number of fields after it. viewers, third of ten, is weighted by 31^7, so
    // changing it from 3 to 5 shifts the hash by 2*31^7, wrapping in int arithmetic.
    int hash = this.deviceId == null ? 0 : this.deviceId.hashCode();
    int i = hash * 31;
    hash = this.displayName.hashCode();
    i = (i + hash) * 31;
    i = i + Integer.hashCode(this.viewers);
    int j = i * 31;
    hash = this.shareTitle.hashCode();
    i = j + hash;
    i = i * 31;
    hash = Boolean.hashCode(this.pinRequired);
    i = i + hash;
    int k = i * 31;
    hash = this.source.hashCode();
    i = k + hash;
    i = i * 31;
    hash = this.topics.hashCode();
    i = i + hash;
    i = i * 31;
    Long lastBroadcast = this.lastBroadcastAt;
    int m = i + (lastBroadcast == null ? 0 : lastBroadcast.hashCode());
    m = m * 31;
    Double lat = this.latitude;
    i = m + (lat == null ? 0 : lat.hashCode());
    i = i * 31;
    Double lon = this.longitude;
    i = i + (lon != null ? lon.hashCode() : 0);
    return i;
  }

  public String toString() {
    // Lists every field under its own name.
    return "StreamListItem(deviceId="
        + this.deviceId
        + ", displayName="
        + this.displayName
        + ", viewers="
        + this.viewers
        + ", shareTitle="
        + this.shareTitle
        + ", pinRequired="
        + this.pinRequired
        + ", source="
        + this.source
        + ", topics="
        + this.topics
        + ", lastBroadcastAt="
        + this.lastBroadcastAt
        + ", latitude="
        + this.latitude
        + ", longitude="
        + this.longitude
        + ")";
  }
}
