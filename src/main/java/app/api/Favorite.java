/*
 * Immutable favorite entry holding a target key, device id, display name, notification flag,
 * state, description and list of device ids. equals, hashCode and toString all walk the seven
 * fields in the same order, so two entries are equal only when every field matches, and equal
 * entries hash alike.
 */
package app.api;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class Favorite {
  public final String targetKey;
  public final String deviceId;
  public final String displayName;
  public final boolean notifications;
  public final String state;
  public final String description;
  public final List deviceIds;

  public Favorite(String targetKey, String deviceId, String displayName, boolean notifications, String state, String description, List deviceIds) {
    // Only deviceIds goes through checkNotNullParameter; the other references are stored as given.
    Intrinsics.checkNotNullParameter(deviceIds, "deviceIds");
    this.targetKey = targetKey;
    this.deviceId = deviceId;
    this.displayName = displayName;
    this.notifications = notifications;
    this.state = state;
    this.description = description;
    this.deviceIds = deviceIds;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof Favorite)) {
      return false;
    }
    Favorite that = (Favorite) other;
    if (!this.targetKey.equals(that.targetKey)) {
      return false;
    }
    if (!this.deviceId.equals(that.deviceId)) {
      return false;
    }
    if (!this.displayName.equals(that.displayName)) {
      return false;
    }
    if (this.notifications != that.notifications) {
      return false;
    }
    if (!this.state.equals(that.state)) {
      return false;
    }
    if (!this.description.equals(that.description)) {
      return false;
    }
    // The list is compared through Intrinsics.areEqual rather than a direct equals call.
    if (!Intrinsics.areEqual(this.deviceIds, that.deviceIds)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Folds each field hash with a factor of 31: with two fields a and b the result would be
    // h(a)*31 + h(b). Here targetKey ends up multiplied by 31 six times. Any field added to equals
    // must be added here too.
    int hash = this.targetKey.hashCode();
    int result = hash * 31;
    hash = this.deviceId.hashCode();
    result = (result + hash) * 31;
    hash = this.displayName.hashCode();
    result = (result + hash) * 31;
    hash = Boolean.hashCode(this.notifications);
    result = (result + hash) * 31;
    hash = this.state.hashCode();
    result = (result + hash) * 31;
    hash = this.description.hashCode();
    result = (result + hash) * 31;
    hash = this.deviceIds.hashCode();
    result = result + hash;
    return result;
  }

  @Override
  public String toString() {
    // Labels targetKey as "key" and displayName as "name".
    return "Favorite(key="
        + this.targetKey
        + ", deviceId="
        + this.deviceId
        + ", name="
        + this.displayName
        + ", notifications="
        + this.notifications
        + ", state="
        + this.state
        + ", description="
        + this.description
        + ", deviceIds="
        + this.deviceIds
        + ")";
  }
}
