/*
 * Sends a JSON body as a POST to the share-create endpoint and returns the HTTP status together
 * with the response text. create copies the body and token into a fresh instance tied to the given
 * scope, and invoke runs that instance's invokeSuspend at once with UnitValue. The request runs
 * blocking inside invokeSuspend, so the result is produced in one pass. The response is closed on
 * every exit path.
 */
package app.api;

import app.text.StringUtils;
import calls.HttpCall;
import closing.AutoCloseableArray;
import continuations.Resumable;
import core.LazyValue;
import core.ResultFailure;
import core.UnitValue;
import core.ValuePair;
import coroutines.SuspendBlock;
import functions.TwoArgFunction;
import helpers.RequestBodies;
import http.HttpBody;
import http.HttpClient;
import http.HttpResponse;
import http.HttpResponseBody;
import http.MediaKind;
import intrinsics.SuspendState;
import requestmodel.HttpRequest;
import requests.RequestBuilder;
import scopes.TaskScope;
import util.MediaTypes;
import util.ResultChecks;

import java.util.regex.Pattern;

public final class CreateShareCall extends SuspendBlock implements TwoArgFunction {
  /**
   * Filled only by create from its first argument; an instance made straight from the constructor
   * leaves it null.
   */
  public Object scope;
  public final String $body;
  public final String $token;

  public CreateShareCall(String body, String token, Resumable continuation) {
    super(2, continuation);
    this.$body = body;
    this.$token = token;
  }

  @Override
  public final Resumable create(Object value, Resumable continuation) {
    CreateShareCall call = new CreateShareCall(this.$body, this.$token, continuation);
    call.scope = value;
    return call;
  }

  @Override
  public final Object invoke(Object value, Object continuation) {
    return ((CreateShareCall) create((TaskScope) value, (Resumable) continuation)).invokeSuspend(UnitValue.INSTANCE);
  }

  @Override
  public final Object invokeSuspend(Object value) {
    TaskScope scope = (TaskScope) this.scope;
    SuspendState coroutineState = SuspendState.COROUTINE_SUSPENDED;
    ResultChecks.throwOnFailure(value);
    Pattern pattern = MediaKind.PATTERN;
    MediaKind mediaType = MediaTypes.parse("application/json; charset=utf-8");
    HttpBody requestBody = RequestBodies.create(this.$body, mediaType);
    RequestBuilder requestBuilder = new RequestBuilder();
    requestBuilder.url("https://service.example/api/share/create");
    requestBuilder.method("POST", requestBody);
    requestBuilder.addHeader("Accept", "application/json");
    String bearerToken = this.$token;
    // A null or blank token, such as "  ", sends the request with no Authorization header.
    if (!(bearerToken == null || StringUtils.isBlank(bearerToken))) {
      requestBuilder.addHeader("Authorization", "Bearer " + bearerToken);
    }
    LazyValue lazyClient = ClientHolder.lazyClient;
    HttpClient client = ThemeTinter.httpClient();
    HttpRequest reusableRequest = requestBuilder.build();
    // A failure from execute leaves this method before the try, so there is no response to close
    // then.
    HttpResponse response = new HttpCall(client, reusableRequest).execute();
    Throwable failure = null;
    try {
      Object bodyText;
      try {
        HttpResponseBody responseBody = response.body;
        bodyText = responseBody != null ? responseBody.string() : null;
      } catch (Throwable t) {
        // A read failure is kept as a failure value and then mapped to null text, so the pair is
        // still returned, e.g. (500, null).
        bodyText = ResultChecks.failureOf(t);
      }
      String text = (String) (bodyText instanceof ResultFailure ? null : bodyText);
      // The status is boxed as the first element of the pair; the text is null for a missing or
      // unreadable body.
      return new ValuePair(new Integer(response.code), text);
    } catch (Throwable t) {
      failure = t;
      throw t;
    } finally {
      AutoCloseableArray.closeFinally(response, failure);
    }
  }
}
