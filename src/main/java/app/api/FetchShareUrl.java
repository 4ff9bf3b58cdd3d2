/*
 * Coroutine-style task that asks the server for a device's share URL and returns the HTTP status
 * code with the raw body text. create copies deviceId into a fresh instance that keeps the scope
 * value, and invoke runs that instance at once. invokeSuspend makes a blocking call through the
 * client from ThemeTinter.getSettings(). The response is closed on every path, and any checked
 * exception is rethrown unchanged through sneakyThrow.
 */
package app.api;

import app.text.StringUtils;

import java.net.URLEncoder;

public final class FetchShareUrl extends I3.j_2 implements R3.p {
   public Object mutex;
   public final String deviceId;
   public FetchShareUrl(String deviceId, G3.d_2 completion) {
      super(2, completion);
      this.deviceId = deviceId;
   }
   @Override
   public final G3.d_2 create(Object value, G3.d_2 completion) {
      FetchShareUrl task = new FetchShareUrl(this.deviceId, completion);
      task.mutex = value;
      return task;
   }
   @Override
   public final Object invoke(Object p1, Object p2) {
      return ((FetchShareUrl) create((a4.z_2) p1, (G3.d_2) p2)).invokeSuspend(C3.l_2.a);
   }
   @Override
   public final Object invokeSuspend(Object result) {
      try {
         a4.z_2 scope = (a4.z_2) this.mutex;
         H3.a_2 coroutineState = H3.a_2.COROUTINE_SUSPENDED;
         u4.d_2.G(result);
         // deviceId goes through Z3.f_2.s0 and is then URL-encoded as UTF-8, so spaces or
         // ampersands cannot break the query string.
         String url = StringUtils.concat("https://service.example/api/share/for-device?deviceId=", URLEncoder.encode(Z3.f_2.s0(this.deviceId).toString(), "UTF-8"));
         L0.c_2 builder = new L0.c_2();
         builder.z(url);
         builder.o();
         builder.g("Accept", "application/json");
         Y0.c_2 request = builder.h();
         C3.i serializerAtom = ApiService.serializer;
         m4.s_2 httpClient = ThemeTinter.getSettings();
         m4.w_2 response = new q4.i(httpClient, request).c();
         Throwable failure;
         // Read the body and status code, closing the response either way
         closing: {
            Object body;
            try {
               m4.x_2 responseBody = response.g;
               // A response with no body yields null text rather than an error.
               if (responseBody != null) {
                  body = responseBody.f();
               } else {
                  body = null;
               }
            } catch (Throwable e) {
               try {
                  body = u4.d_2.n(e);
               } catch (Throwable e2) {
                  failure = e2;
                  break closing;
               }
            }
            C3.f_2 outcome;
            try {
               // A C3.g_2 value becomes null text, so a failed body read still returns the status
               // code.
               String text = (String) (body instanceof C3.g_2 ? null : body);
               int code = response.d;
               Integer boxedCode = new Integer(code);
               outcome = new C3.f_2(boxedCode, text);
            } catch (Throwable e) {
               failure = e;
               break closing;
            }
            // The success path closes the response with no failure; the block below closes it with
            // the failure before rethrowing.
            Y1.b_2.g(response, null);
            return outcome;
         }
         try {
            throw failure;
         } finally {
            Y1.b_2.g(response, failure);
         }
      } catch (Throwable undeclared) {
         throw sneakyThrow(undeclared);
      }
   }

   /**
    * Erasure makes the cast unchecked, so any Throwable leaves without a throws clause; the
    * RuntimeException return type only lets callers write throw.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
