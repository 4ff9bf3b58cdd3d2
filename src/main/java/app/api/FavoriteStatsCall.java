/*
 * Fetches the favorite count for the current token and returns it as an Integer. It returns null
 * when there is no token, the network call fails with IOException, the response is unsuccessful,
 * the token has changed meanwhile, or the JSON lacks favoriteCount. Each call builds its own
 * client with ThemeTinter.DNS and a 10-second timeout, runs the request blocking and closes the
 * response on every exit.
 */
package app.api;

import calls.HttpCall;
import checks.Checks;
import closing.AutoCloseableArray;
import continuations.Resumable;
import core.UnitValue;
import coroutines.SuspendBlock;
import functions.TwoArgFunction;
import http.HttpClient;
import http.HttpClientBuilder;
import http.HttpResponse;
import http.HttpResponseBody;
import httputil.HttpDurations;
import intrinsics.SuspendState;
import requestmodel.HttpRequest;
import requests.RequestBuilder;
import scopes.TaskScope;
import util.ResultChecks;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class FavoriteStatsCall extends SuspendBlock implements TwoArgFunction {
  public final FavoritesRepository $repository;

  public FavoriteStatsCall(FavoritesRepository repository, Resumable continuation) {
    super(2, continuation);
    this.$repository = repository;
  }

  @Override
  public final Resumable create(Object value, Resumable continuation) {
    // The scope argument is dropped; only the repository carries over.
    return new FavoriteStatsCall(this.$repository, continuation);
  }

  @Override
  public final Object invoke(Object value, Object continuation) {
    return ((FavoriteStatsCall) create((TaskScope) value, (Resumable) continuation)).invokeSuspend(UnitValue.INSTANCE);
  }

  @Override
  public final Object invokeSuspend(Object value) {
    SuspendState coroutineState = SuspendState.COROUTINE_SUSPENDED;
    ResultChecks.throwOnFailure(value);
    FavoritesRepository favoritesRepository = this.$repository;
    String bearer = favoritesRepository.authStore.getToken();
    // With no token, no request is made.
    if (bearer == null) {
      return null;
    }
    try {
      RequestBuilder bearerRequest = new RequestBuilder();
      bearerRequest.url("https://service.example/api/favorites/stats");
      bearerRequest.header("Authorization", "Bearer " + bearer);
      HttpRequest reusableRequest = bearerRequest.build();
      HttpClientBuilder builder = new HttpClientBuilder();
      builder.dns = ThemeTinter.DNS;
      TimeUnit unit = TimeUnit.SECONDS;
      long timeout = 10L;
      // 10 seconds becomes 10000 ms.
      builder.timeoutMillis = HttpDurations.toMillis(timeout, unit);
      HttpClient client = new HttpClient(builder);
      HttpResponse response = new HttpCall(client, reusableRequest).execute();
      Throwable failure = null;
      try {
        boolean success = response.isSuccessful();
        if (success) {
          // Reads the token again after the response. If it was cleared or replaced while the
          // request ran, the count belongs to another session and null is returned.
          if (Checks.areEqual(favoritesRepository.authStore.getToken(), bearer)) {
            String responseText;
            HttpResponseBody responseBody = response.body;
            if (responseBody != null) {
              responseText = responseBody.string();
            } else {
              // A missing body parses as an empty object, which has no favoriteCount and so gives
              // null.
              responseText = "{}";
            }
            JSONObject json = new JSONObject(responseText);
            if (json.has("favoriteCount")) {
              int count = json.getInt("favoriteCount");
              return new Integer(count);
            }
            return null;
          }
        }
        return null;
      } catch (Throwable t) {
        failure = t;
        throw t;
      } finally {
        AutoCloseableArray.closeFinally(response, failure);
      }
    } catch (Exception e) {
      // Only IOException maps to null; a JSONException from parsing or getInt is rethrown
      // unchanged.
      if (e instanceof IOException) {
        return null;
      }
      throw rethrow(e);
    }
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
