/*
 * Immutable pair of a device id and a display name, with value equality over both.
 */
package app.api;

import kotlin.jvm.internal.Intrinsics;

public final class StreamLookupResult {
  public final String deviceId;
  public final String displayName;

  public StreamLookupResult(String deviceId, String displayName) {
    this.deviceId = deviceId;
    this.displayName = displayName;
  }

  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof StreamLookupResult)) {
      return false;
    }
    StreamLookupResult that = (StreamLookupResult) other;
    // Both comparisons go through Intrinsics.areEqual.
    if (!Intrinsics.areEqual(this.deviceId, that.deviceId)) {
      return false;
    }
    if (!Intrinsics.areEqual(this.displayName, that.displayName)) {
      return false;
    }
    return true;
  }

  public int hashCode() {
    // The result is h(deviceId)*31 + h(displayName), covering the same two fields that equals
    // compares.
    int hash = this.deviceId.hashCode();
    int i = hash * 31;
    hash = this.displayName.hashCode();
    i = i + hash;
    return i;
  }

  public String toString() {
    return "StreamLookupResult(deviceId="
        + this.deviceId
        + ", displayName="
        + this.displayName
        + ")";
  }
}
