/*
 * Coroutine-style task that asks the server for a device's share URL and returns the HTTP status
 * code with the raw body text. create copies deviceId into a fresh instance that keeps the scope
 * value, and invoke runs that instance at once. invokeSuspend makes a blocking call through the
 * client from ApiService.lazyClient. The response is closed on every path, and any checked
 * exception is rethrown unchanged through sneakyThrow.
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
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;


import java.net.URLEncoder;

public final class FetchShareUrl extends SuspendLambda implements Function2<Object, Object, Object> {
   public Object mutex;
   public final String deviceId;
   public FetchShareUrl(String deviceId, Continuation completion) {
      super(2, completion);
      this.deviceId = deviceId;
   }
   @Override
   public final Continuation create(Object value, Continuation completion) {
      FetchShareUrl task = new FetchShareUrl(this.deviceId, completion);
      task.mutex = value;
      return task;
   }
   @Override
   public final Object invoke(Object p1, Object p2) {
      return ((FetchShareUrl) create((CoroutineScope) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
   }
   @Override
   public final Object invokeSuspend(Object result) {
      try {
         CoroutineScope scope = (CoroutineScope) this.mutex;
         ResultKt.throwOnFailure(result);
         // deviceId goes through StringsKt.trim and is then URL-encoded as UTF-8, so spaces or
         // ampersands cannot break the query string.
         String url = "https://service.example/api/share/for-device?deviceId=" + (URLEncoder.encode(StringsKt.trim((CharSequence) this.deviceId).toString(), "UTF-8"));
         Request.Builder builder = new Request.Builder();
         builder.url(url);
         builder.get();
         builder.addHeader("Accept", "application/json");
         Request request = builder.build();
         OkHttpClient httpClient = ApiService.lazyClient.getValue();
         Response response = httpClient.newCall(request).execute();
         Throwable failure;
         // Read the body and status code, closing the response either way
         closing: {
            Object body;
            try {
               ResponseBody responseBody = response.body();
               // A response with no body yields null text rather than an error.
               if (responseBody != null) {
                  body = responseBody.string();
               } else {
                  body = null;
               }
            } catch (Throwable e) {
               try {
                  body = ResultKt.createFailure(e);
               } catch (Throwable e2) {
                  failure = e2;
                  break closing;
               }
            }
            Pair outcome;
            try {
               // A Result.Failure value becomes null text, so a failed body read still returns the status
               // code.
               String text = (String) (body instanceof Result.Failure ? null : body);
               int code = response.code();
               Integer boxedCode = new Integer(code);
               outcome = new Pair(boxedCode, text);
            } catch (Throwable e) {
               failure = e;
               break closing;
            }
            // The success path closes the response with no failure; the block below closes it with
            // the failure before rethrowing.
            CloseableKt.closeFinally(response, null);
            return outcome;
         }
         try {
            throw failure;
         } finally {
            CloseableKt.closeFinally(response, failure);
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
