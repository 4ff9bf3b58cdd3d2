/*
 * Coroutine-style task that POSTs a JSON body to a server endpoint and returns the HTTP status
 * code with the raw response text. create copies endpoint, body and token into a fresh instance
 * that holds the scope value, and invoke runs it at once. invokeSuspend makes a blocking call
 * through the client from ApiService.lazyClient. The response is closed on every path, and
 * checked exceptions escape unchanged via sneakyThrow.
 */
package app.api;

import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.util.regex.Pattern;

public final class LoginRequest extends SuspendLambda implements Function2<Object, Object, Object> {
   public Object scope;

   public final String body;
   public final String authToken;
   public final String endpoint;

   public LoginRequest(String endpoint, String body, String authToken, Continuation completion) {
      super(2, completion);
      this.endpoint = endpoint;
      this.body = body;
      this.authToken = authToken;
   }
   @Override
   public final Continuation create(Object value, Continuation completion) {
      String body = this.body;
      String authToken = this.authToken;
      LoginRequest request = new LoginRequest(this.endpoint, body, authToken, completion);
      request.scope = value;
      return request;
   }
   @Override
   public final Object invoke(Object p1, Object p2) {
      return ((LoginRequest) create((CoroutineScope) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
   }
   @Override
   public final Object invokeSuspend(Object result) {
      try {
         CoroutineScope scope = (CoroutineScope) this.scope;
         ResultKt.throwOnFailure(result);

         // The endpoint is appended with no separator, so it must carry its own leading slash.
         String url = "https://service.example".concat(this.endpoint);

         // The body is sent as JSON, with UTF-8 declared in the content type.
         MediaType mediaType = MediaType.get("application/json; charset=utf-8");

         RequestBody requestBody = RequestBody.create(this.body, mediaType);

         Request.Builder builder = new Request.Builder();
         builder.url(url);
         builder.method("POST", requestBody);
         builder.addHeader("Accept", "application/json");

         String authToken = this.authToken;
         // The Authorization header is added only for a non-null token that StringsKt.isBlank rejects, so
         // calls without a token go out with no credentials.
         if (authToken != null && !StringsKt.isBlank(authToken)) {
            builder.addHeader("Authorization", "Bearer ".concat(authToken));
         }
         OkHttpClient httpClient = ApiService.lazyClient.getValue();
         Request httpRequest = builder.build();

         Response httpResponse = httpClient.newCall(httpRequest).execute();
         Throwable failure;
         // Read the body and status code, closing the response either way
         closing: {
            Object responseText;
            try {
               ResponseBody responseBody = httpResponse.body();
               if (responseBody != null) {
                  responseText = responseBody.string();
               } else {
                  responseText = null;
               }
            } catch (Throwable e) {
               try {
                  responseText = ResultKt.createFailure(e);
               } catch (Throwable e2) {
                  failure = e2;
                  break closing;
               }
            }
            Pair outcome;
            try {
               // A Result.Failure value means the body read failed, and the outcome then carries the
               // status code with null text; a missing body also gives null text.
               String text = (String) (responseText instanceof Result.Failure ? null : responseText);
               int code = httpResponse.code();
               Integer boxedCode = new Integer(code);
               outcome = new Pair(boxedCode, text);
            } catch (Throwable e) {
               failure = e;
               break closing;
            }
            // The success path closes with null; on failure, the finally block below closes with
            // that failure before it is rethrown.
            CloseableKt.closeFinally(httpResponse, null);
            return outcome;
         }
         try {
            throw failure;
         } finally {
            CloseableKt.closeFinally(httpResponse, failure);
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
