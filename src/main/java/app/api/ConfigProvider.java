/*
 * Factory whose a() returns a different value for each kind. Kinds 0 and 1 build HTTP clients from
 * an m4.r_2 builder with different timeouts, 2 returns C3.l_2.a, and 3 derives an h3.a_2 from the
 * java.version property. Any other kind returns the current time in milliseconds.
 */
package app.api;

import com.solvorio.MainActivity;

import java.util.List;
import java.util.concurrent.TimeUnit;

public final class ConfigProvider implements R3.a_2 {
   public final int kind;
   public ConfigProvider(int kind) {
      this.kind = kind;
   }
   @Override
   public final Object a() {
      switch(kind) {
         case 0: {
            m4.r_2 authBuilder = new m4.r_2();
            authBuilder.k = ThemeTinter.SWITCHCAM_DNS;

            authBuilder.a(15L, TimeUnit.SECONDS);
            authBuilder.b(20L, TimeUnit.SECONDS);
            authBuilder.c(20L, TimeUnit.SECONDS);

            return new m4.s_2(authBuilder);
         }

         // Used by UpdateInstaller.clientLazy; its 10-minute value is the longest timeout
         // configured in this class.
         case 1: {
            m4.r_2 updBuilder = new m4.r_2();
            updBuilder.k = new ThemeTinter(4);
            updBuilder.a(20L, TimeUnit.SECONDS);
            updBuilder.b(10L, TimeUnit.MINUTES);
            updBuilder.c(30L, TimeUnit.SECONDS);
            updBuilder.h_2 = true;
            updBuilder.i_2 = true;

            return new m4.s_2(updBuilder);
         }

         case 2: {
            int defaultFlag = MainActivity.DEFAULT_FLAG;
            return C3.l_2.a;
         }

         case 3: {
            final h3.a_2 unknown = h3.a_2.c;
            final String property = System.getProperty("java.version");

            S3.h.d(property, "getProperty(...)");

            h3.a_2 javaVersion;
            try {
               final List splitResult = Z3.f_2.o0(property, new char[] { '-', '_' });

               // Two entries give the first as text and the second parsed as an int. Any other
               // count keeps the whole property with -1, and a non-numeric second entry throws
               // into the catch, which returns h3.a_2.c.
               if (splitResult.size() == 2) {
                  javaVersion = new h3.a_2((String) splitResult.get(0), Integer.parseInt((String) splitResult.get(1)) );
               } else {
                  javaVersion = new h3.a_2(property, -1);
               }
            } catch (final Throwable unused) {
               javaVersion = h3.a_2.c;
            }
            return javaVersion;
         }

         default: {
            int counter = j3.a_2.a;
            return System.currentTimeMillis();
         }
      }
   }
}
