/*
 * Fetches the favorite count for the current token and returns it as an Integer. It returns null
 * when there is no token, the network call fails with IOException, the response is unsuccessful,
 * the token has changed meanwhile, or the JSON lacks favoriteCount. Each call builds its own
 * client with ResponseParser.DNS and a 10-second timeout, runs the request blocking and closes the
 * response on every exit.
 */
package app.api;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;


import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class FavoriteStatsCall extends SuspendLambda implements Function2<Object, Object, Object> {
  public final FavoritesRepository $repository;

  public FavoriteStatsCall(FavoritesRepository repository, Continuation continuation) {
    super(2, continuation);
    this.$repository = repository;
  }

  @Override
  public final Continuation create(Object value, Continuation continuation) {
    // The scope argument is dropped; only the repository carries over.
    return new FavoriteStatsCall(this.$repository, continuation);
  }

  @Override
  public final Object invoke(Object value, Object continuation) {
    return ((FavoriteStatsCall) create((CoroutineScope) value, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
  }

  @Override
  public final Object invokeSuspend(Object value) {
    ResultKt.throwOnFailure(value);
    FavoritesRepository favoritesRepository = this.$repository;
    String bearer = favoritesRepository.authStore.getToken();
    // With no token, no request is made.
    if (bearer == null) {
      return null;
    }
    try {
      Request.Builder bearerRequest = new Request.Builder();
      bearerRequest.url("https://service.example/api/favorites/stats");
      bearerRequest.header("Authorization", "Bearer " + bearer);
      Request request = bearerRequest.build();
      OkHttpClient.Builder builder = new OkHttpClient.Builder();
      builder.dns(ResponseParser.DNS);
      TimeUnit unit = TimeUnit.SECONDS;
      long timeout = 10L;
      // 10 seconds becomes 10000 ms.
      builder.callTimeout(timeout, unit);
      OkHttpClient client = builder.build();
      Response response = client.newCall(request).execute();
      Throwable failure = null;
      try {
        boolean success = response.isSuccessful();
        if (success) {
          // Reads the token again after the response. If it was cleared or replaced while the
          // request ran, the count belongs to another session and null is returned.
          if (Intrinsics.areEqual(favoritesRepository.authStore.getToken(), bearer)) {
            String responseText;
            ResponseBody responseBody = response.body();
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
        CloseableKt.closeFinally(response, failure);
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
