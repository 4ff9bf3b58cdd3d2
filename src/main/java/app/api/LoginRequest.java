/*
 * Coroutine-style task that POSTs a JSON body to a server endpoint and returns the HTTP status
 * code with the raw response text. create copies endpoint, body and token into a fresh instance
 * that holds the scope value, and invoke runs it at once. invokeSuspend makes a blocking call
 * through the client from ThemeTinter.getSettings(). The response is closed on every path, and
 * checked exceptions escape unchanged via sneakyThrow.
 */
package app.api;

import java.util.regex.Pattern;

public final class LoginRequest extends I3.j_2 implements R3.p {
   public Object scope;

   public final String body;
   public final String authToken;
   public final String endpoint;

   public LoginRequest(String endpoint, String body, String authToken, G3.d_2 completion) {
      super(2, completion);
      this.endpoint = endpoint;
      this.body = body;
      this.authToken = authToken;
   }
   @Override
   public final G3.d_2 create(Object value, G3.d_2 completion) {
      String body = this.body;
      String authToken = this.authToken;
      LoginRequest request = new LoginRequest(this.endpoint, body, authToken, completion);
      request.scope = value;
      return request;
   }
   @Override
   public final Object invoke(Object p1, Object p2) {
      return ((LoginRequest) create((a4.z_2) p1, (G3.d_2) p2)).invokeSuspend(C3.l_2.a);
   }
   @Override
   public final Object invokeSuspend(Object result) {
      try {
         a4.z_2 scope = (a4.z_2) this.scope;

         H3.a_2 coroutineState = H3.a_2.COROUTINE_SUSPENDED;
         u4.d_2.G(result);

         // The endpoint is appended with no separator, so it must carry its own leading slash.
         String url = "https://service.example".concat(this.endpoint);

         Pattern typePattern = m4.o_2.d;
         // The body is sent as JSON, with UTF-8 declared in the content type.
         m4.o_2 mediaType = u4.l_2.i("application/json; charset=utf-8");

         m4.u requestBody = f1.b_2.i(this.body, mediaType);

         L0.c_2 builder = new L0.c_2();
         builder.z(url);
         builder.t("POST", requestBody);
         builder.g("Accept", "application/json");

         String authToken = this.authToken;
         // The Authorization header is added only for a non-null token that Z3.f_2.h0 rejects, so
         // calls without a token go out with no credentials.
         if (authToken != null && !Z3.f_2.h0(authToken)) {
            builder.g("Authorization", "Bearer ".concat(authToken));
         }

         C3.i serializerAtom = ApiService.serializer;
         m4.s_2 httpClient = ThemeTinter.getSettings();
         Y0.c_2 httpRequest = builder.h();

         m4.w_2 httpResponse = new q4.i(httpClient, httpRequest).c();
         Throwable failure;
         // Read the body and status code, closing the response either way
         closing: {
            Object responseText;
            try {
               m4.x_2 responseBody = httpResponse.g;
               if (responseBody != null) {
                  responseText = responseBody.f();
               } else {
                  responseText = null;
               }
            } catch (Throwable e) {
               try {
                  responseText = u4.d_2.n(e);
               } catch (Throwable e2) {
                  failure = e2;
                  break closing;
               }
            }
            C3.f_2 outcome;
            try {
               // A C3.g_2 value means the body read failed, and the outcome then carries the
               // status code with null text; a missing body also gives null text.
               String text = (String) (responseText instanceof C3.g_2 ? null : responseText);
               int code = httpResponse.d;
               Integer boxedCode = new Integer(code);
               outcome = new C3.f_2(boxedCode, text);
            } catch (Throwable e) {
               failure = e;
               break closing;
            }
            // The success path closes with null; on failure, the finally block below closes with
            // that failure before it is rethrown.
            Y1.b_2.g(httpResponse, null);
            return outcome;
         }
         try {
            throw failure;
         } finally {
            Y1.b_2.g(httpResponse, failure);
         }
      } catch (Throwable undeclared) {
         throw sneakyThrow(undeclared);
      }
   }

   /**
    * The unchecked cast lets a checked Throwable be thrown without declaring it; the method never
    * returns normally.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
