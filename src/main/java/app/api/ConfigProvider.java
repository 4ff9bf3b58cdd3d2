/*
 * Factory whose invoke() returns a different value for each kind. Kinds 0 and 1 build HTTP clients
 * from an OkHttpClient.Builder with different timeouts, 2 returns Unit.INSTANCE, and 3 derives a
 * PlatformVersion from the java.version property. Any other kind returns the current time in milliseconds.
 */
package app.api;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import okhttp3.OkHttpClient;

import com.solvorio.MainActivity;

import java.util.List;
import java.util.concurrent.TimeUnit;

public final class ConfigProvider implements Function0 {
   public final int kind;
   public ConfigProvider(int kind) {
      this.kind = kind;
   }
   @Override
   public final Object invoke() {
      switch(kind) {
         case 0: {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.dns(ResponseParser.DNS);

            builder.connectTimeout(15L, TimeUnit.SECONDS);
            builder.readTimeout(20L, TimeUnit.SECONDS);
            builder.writeTimeout(20L, TimeUnit.SECONDS);

            return builder.build();
         }

         // Used by UpdateInstaller.clientLazy; its 10-minute value is the longest timeout
         // configured in this class.
         case 1: {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.dns(ResponseParser.DNS);
            builder.connectTimeout(20L, TimeUnit.SECONDS);
            builder.readTimeout(10L, TimeUnit.MINUTES);
            builder.writeTimeout(30L, TimeUnit.SECONDS);
            builder.followRedirects(true);
            builder.followSslRedirects(true);

            return builder.build();
         }

         case 2: {
            int defaultFlag = MainActivity.DEFAULT_FLAG;
            return Unit.INSTANCE;
         }

         case 3: {
            final String property = System.getProperty("java.version");

            Intrinsics.checkNotNullExpressionValue(property, "getProperty(...)");

            PlatformVersion javaVersion;
            try {
               final List splitResult = StringsKt.split(property, new char[] { '-', '_' }, false, 0);

               // Two entries give the first as text and the second parsed as an int. Any other
               // count keeps the whole property with -1, and a non-numeric second entry throws
               // into the catch, which returns PlatformVersion.MINIMAL_SUPPORTED.
               if (splitResult.size() == 2) {
                  javaVersion = new PlatformVersion((String) splitResult.get(0), Integer.parseInt((String) splitResult.get(1)) );
               } else {
                  javaVersion = new PlatformVersion(property, -1);
               }
            } catch (final Throwable unused) {
               javaVersion = PlatformVersion.MINIMAL_SUPPORTED;
            }
            return javaVersion;
         }

         default: {
            return System.currentTimeMillis();
         }
      }
   }
}
