/*
 * Success variant of ShareResult wrapping a LoginResult, with equality, hash and toString all
 * taken from that wrapped value.
 */
package app.api;

import kotlin.jvm.internal.Intrinsics;

public final class ShareSuccess extends ShareResult {
   public final LoginResult result;
   public ShareSuccess(LoginResult result) {
      super();
      this.result = result;
   }
   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof ShareSuccess)) {
         return false;
      } else {
         ShareSuccess that = (ShareSuccess) other;
         return !Intrinsics.areEqual(this.result, that.result)
            ? false
            : true;
      }
   }
   @Override
   public final int hashCode() {
      // Same hash as the wrapped LoginResult, which keeps it consistent with equals.
      return this.result.hashCode();
   }

   @Override
   public final String toString() {
      return "Success(result=" + this.result + ")";
   }
}
