/*
 * Sends a JSON body as a POST to the share-create endpoint and returns the HTTP status together
 * with the response text. create copies the body and token into a fresh instance tied to the given
 * scope, and invoke runs that instance's invokeSuspend at once with Unit.INSTANCE. The request runs
 * blocking inside invokeSuspend, so the result is produced in one pass. The response is closed on
 * every exit path.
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

import java.io.IOException;


public final class CreateShareCall extends SuspendLambda implements Function2<Object, Object, Object> {
  /**
   * Filled only by create from its first argument; an instance made straight from the constructor
   * leaves it null.
   */
  public Object scope;
  public final String $body;
  public final String $token;

  public CreateShareCall(String body, String token, Continuation continuation) {
    super(2, continuation);
    this.$body = body;
    this.$token = token;
  }

  @Override
  public final Continuation create(Object value, Continuation continuation) {
    CreateShareCall call = new CreateShareCall(this.$body, this.$token, continuation);
    call.scope = value;
    return call;
  }

  @Override
  public final Object invoke(Object value, Object continuation) {
    return ((CreateShareCall) create((CoroutineScope) value, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
  }

  @Override
  public final Object invokeSuspend(Object value) {
    CoroutineScope scope = (CoroutineScope) this.scope;
    ResultKt.throwOnFailure(value);
    MediaType mediaType = MediaType.get("application/json; charset=utf-8");
    RequestBody requestBody = RequestBody.create(this.$body, mediaType);
    Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url("https://service.example/api/share/create");
    requestBuilder.method("POST", requestBody);
    requestBuilder.addHeader("Accept", "application/json");
    String bearerToken = this.$token;
    // A null or blank token, such as "  ", sends the request with no Authorization header.
    if (!(bearerToken == null || StringsKt.isBlank(bearerToken))) {
      requestBuilder.addHeader("Authorization", "Bearer " + bearerToken);
    }
    OkHttpClient client = ApiService.lazyClient.getValue();
    Request request = requestBuilder.build();
    // A failure from execute leaves this method before the try, so there is no response to close
    // then.
    Response response;
    try {
      response = client.newCall(request).execute();
    } catch (IOException e) {
      throw sneakyThrow(e);
    }
    Throwable failure = null;
    try {
      Object bodyText;
      try {
        ResponseBody responseBody = response.body();
        bodyText = responseBody != null ? responseBody.string() : null;
      } catch (Throwable t) {
        // A read failure is kept as a failure value and then mapped to null text, so the pair is
        // still returned, e.g. (500, null).
        bodyText = ResultKt.createFailure(t);
      }
      String text = (String) (bodyText instanceof Result.Failure ? null : bodyText);
      // The status is boxed as the first element of the pair; the text is null for a missing or
      // unreadable body.
      return new Pair(response.code(), text);
    } catch (Throwable t) {
      failure = t;
      throw t;
    } finally {
      CloseableKt.closeFinally(response, failure);
    }
  }

  // Lets the checked IOException of execute leave invokeSuspend undeclared, as in the other calls.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
