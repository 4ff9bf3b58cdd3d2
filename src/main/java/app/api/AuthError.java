/*
 * Failure variant of AuthResult carrying a message; equality and hash depend only on that message,
 * and toString prints it as Error(message=...).
 */
package app.api;

import kotlin.jvm.internal.Intrinsics;

public final class AuthError extends AuthResult {
   public final String message;
   public AuthError(String message) {
      this.message = message;
   }
   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof AuthError)) {
         return false;
      } else {
         AuthError that = (AuthError) other;
         return !Intrinsics.areEqual(this.message, that.message)
            ? false
            : true;
      }
   }
   @Override
   public final int hashCode() {
      // Agrees with equals, which compares only message, so equal errors share a hash.
      return this.message.hashCode();
   }
   @Override
   public final String toString() {
      return "Error(message=" + this.message + ")";
   }
}
