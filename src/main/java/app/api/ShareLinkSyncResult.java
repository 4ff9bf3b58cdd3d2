/*
 * Immutable result of a share-link sync: a success flag, an optional error message and an HTTP
 * code, with value equality and hashing over all three.
 */
package app.api;

import kotlin.jvm.internal.Intrinsics;

public final class ShareLinkSyncResult {
  public final boolean success;
  public final String errorMessage;
  public final int httpCode;

  /**
   * Arguments come as httpCode, errorMessage, success, which is not the field order.
   */
  public ShareLinkSyncResult(int httpCode, String errorMessage, boolean success) {
    this.success = success;
    this.errorMessage = errorMessage;
    this.httpCode = httpCode;
  }

  // Default-argument constructor: set bits in defaults mark omitted arguments.
  public ShareLinkSyncResult(int httpCode, int defaults, String errorMessage, boolean success) {
    // Bit 4 of defaults replaces httpCode with 0 and bit 2 replaces errorMessage with null;
    // success is always taken. E.g. defaults 6 gives (0, null, success).
    this((defaults & 4) != 0 ? 0 : httpCode, (defaults & 2) != 0 ? null : errorMessage, success);
  }

  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof ShareLinkSyncResult)) {
      return false;
    }
    ShareLinkSyncResult that = (ShareLinkSyncResult) other;
    if (this.success != that.success) {
      return false;
    }
    if (!Intrinsics.areEqual(this.errorMessage, that.errorMessage)) {
      return false;
    }
    if (this.httpCode != that.httpCode) {
      return false;
    }
    return true;
  }

  public int hashCode() {
    int hash = Boolean.hashCode(this.success);
    int i = hash * 31;
    String error = this.errorMessage;
    // A null message adds 0, so results without a message still hash.
    int e = i + (error == null ? 0 : error.hashCode());
    i = e * 31;
    i = i + Integer.hashCode(this.httpCode);
    return i;
  }

  public String toString() {
    String result =
        "ShareLinkSyncResult(success="
            + this.success
            + ", errorMessage="
            + this.errorMessage
            + ", httpCode="
            + this.httpCode;
    return result + ")";
  }
}
