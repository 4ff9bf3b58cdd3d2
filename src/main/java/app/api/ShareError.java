/*
 * Failure variant of ShareResult holding an HTTP status code and a message; both fields drive
 * equals and hashCode.
 */
package app.api;

import kotlin.jvm.internal.Intrinsics;

public final class ShareError extends ShareResult {
   /**
    * Any int is accepted here; no range check is made.
    */
   public final int httpCode;
   public final String message;
   public ShareError(int httpCode, String message) {
      super();
      Intrinsics.checkNotNullParameter(message, "message");
      this.httpCode = httpCode;
      this.message = message;
   }
   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof ShareError)) {
         return false;
      } else {
         ShareError that = (ShareError) other;
         if (this.httpCode != that.httpCode) {
            return false;
         } else {
            return !Intrinsics.areEqual(this.message, that.message)
               ? false
               : true;
         }
      }
   }
   @Override
   public final int hashCode() {
      int codeHash = java.lang.Integer.hashCode(this.httpCode);
      // For example, code 404 and message "x" give 404 * 31 + 120 = 12644.
      return codeHash * 31 + this.message.hashCode();
   }
   @Override
   public final String toString() {
      return "Error(httpCode=" + this.httpCode + ", message=" + this.message + ")";
   }
}
