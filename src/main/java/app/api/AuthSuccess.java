/*
 * Success variant of AuthResult wrapping a LoginResult; two instances are equal exactly when their
 * LoginResult values are equal, and LoginResult compares field by field.
 */
package app.api;

import kotlin.jvm.internal.Intrinsics;
public final class AuthSuccess extends AuthResult {
   public final LoginResult result;
   public AuthSuccess(LoginResult result) {
      this.result = result;
   }
   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof AuthSuccess)) {
         return false;
      } else {
         AuthSuccess that = (AuthSuccess) other;
         return !Intrinsics.areEqual(this.result, that.result)
            ? false
            : true;
      }
   }
   @Override
   public final int hashCode() {
      // Delegates to LoginResult.hashCode so it agrees with equals.
      return this.result.hashCode();
   }
   @Override
   public final String toString() {
      return "Success(result=" + this.result + ")";
   }
}
