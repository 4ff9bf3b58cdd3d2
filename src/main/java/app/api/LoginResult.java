/*
 * Immutable record of a login response: a token, an optional email, a premium flag and a reserved
 * stream name with a flag saying whether one is held. equals and hashCode cover all five fields,
 * and toString labels the type AuthLoginResult and the premium field isPremium.
 */
package app.api;

import kotlin.jvm.internal.Intrinsics;

public final class LoginResult {
   public final String token;
   public final String email;
   public final boolean premium;
   public final String reservedStreamName;
   public final boolean hasReservedStreamName;
   /**
    * email and reservedStreamName may be null: equals compares them with Intrinsics.areEqual and hashCode maps
    * a null name to 0, while token's hash is taken directly.
    */
   public LoginResult(String token, String email, boolean premium, String reservedStreamName, boolean hasReservedStreamName) {
      Intrinsics.checkNotNullParameter(token, "token");
      this.token = token;
      this.email = email;
      this.premium = premium;
      this.reservedStreamName = reservedStreamName;
      this.hasReservedStreamName = hasReservedStreamName;
   }
   /** The premium flag under the name the auth/me reader uses (auth.isPremium). */
   public final boolean isPremium() {
      return this.premium;
   }
   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof LoginResult)) {
         return false;
      } else {
         LoginResult that = (LoginResult) other;
         if (!Intrinsics.areEqual(this.token, that.token)) {
            return false;
         } else if (!Intrinsics.areEqual(this.email, that.email)) {
            return false;
         } else if (this.premium != that.premium) {
            return false;
         } else if (!Intrinsics.areEqual(
            this.reservedStreamName, that.reservedStreamName
         )) {
            return false;
         } else {
            return this.hasReservedStreamName != that.hasReservedStreamName
               ? false
               : true;
         }
      }
   }
   @Override
   public final int hashCode() {
      // A 31-multiplier fold in field order: token, email, premium, reservedStreamName,
      // hasReservedStreamName; a null reserved name adds 0 at its step before the final multiply
      // by 31.
      int hash = (this.token.hashCode() * 31 + (this.email == null ? 0 : this.email.hashCode())) * 31;
      int combined = (java.lang.Boolean.hashCode(this.premium) + hash) * 31;
      String reserved = this.reservedStreamName;
      combined = (combined + (reserved == null ? 0 : reserved.hashCode())) * 31;
      return java.lang.Boolean.hashCode(this.hasReservedStreamName) + combined;
   }
   @Override
   public final String toString() {
      return "AuthLoginResult(token="
         + this.token
         + ", "
         + "email="
         + this.email
         + ", isPremium="
         + this.premium
         + ", "
         + "reservedStreamName="
         + this.reservedStreamName
         + ", hasReservedStreamName="
         + this.hasReservedStreamName
         + ')';
   }
}
