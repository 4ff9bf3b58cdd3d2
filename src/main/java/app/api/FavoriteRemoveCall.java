/*
 * Removes one favorite. With a token from authStore it sends a remove request carrying the
 * favorite's deviceId and targetKey through FavoritesRepository.requestFavorites. Without one it
 * rewrites the locally stored "items" array, keeping every entry whose targetKey differs. Runs in
 * a single pass and rethrows any failure unchanged.
 */
package app.api;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

import android.content.SharedPreferences;


import org.json.JSONArray;
import org.json.JSONObject;

public final class FavoriteRemoveCall extends SuspendLambda implements Function2<Object, Object, Object> {
  public final FavoritesRepository $repository;
  public final Favorite $favorite;

  public FavoriteRemoveCall(
      FavoritesRepository repository,
      Favorite favorite,
      Continuation continuation) {
    super(2, continuation);
    this.$repository = repository;
    this.$favorite = favorite;
  }

  @Override
  public final Continuation create(Object value, Continuation continuation) {
    return new FavoriteRemoveCall(
        this.$repository,
        this.$favorite,
        continuation);
  }

  @Override
  public final Object invoke(Object value, Object continuation) {
    FavoriteRemoveCall call =
        (FavoriteRemoveCall) create((CoroutineScope) value, (Continuation) continuation);
    // invokeSuspend's return value is dropped; callers always get Unit.INSTANCE.
    Unit result = Unit.INSTANCE;
    call.invokeSuspend(result);
    return result;
  }

  @Override
  public final Object invokeSuspend(Object value) {
    try {
      ResultKt.throwOnFailure(value);
      FavoritesRepository repository = this.$repository;
      String authDeviceId = repository.authStore.getToken();
      // A non-null token selects the server path and is handed to requestFavorites.
      if (authDeviceId != null) {
        JSONObject body = new JSONObject()
                .put("deviceId", this.$favorite.deviceId)
                .put("targetKey", this.$favorite.targetKey)
                .put("remove", true);
        FavoritesRepository.requestFavorites(repository, authDeviceId, body);
      } else {
        SharedPreferences prefs = repository.prefs;
        // Missing data reads as "[]", so an empty store is written back as "[]".
        String json = prefs.getString("items", "[]");
        JSONArray items = new JSONArray(json);
        JSONArray updated = new JSONArray();
        for (int index = 0; index < items.length(); index = index + 1) {
          JSONObject item = items.getJSONObject(index);
          Favorite favorite = this.$favorite;
          String targetKey = item.getString("targetKey");
          // Matches on targetKey only, so every duplicate goes: removing A from [A, B, A] leaves
          // [B]. An entry without targetKey makes getString throw.
          if (!Intrinsics.areEqual(targetKey, favorite.targetKey)) {
            updated.put(item);
          }
        }
        SharedPreferences.Editor editor = repository.prefs.edit();
        String jsonString = updated.toString();
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.putString("items", jsonString).apply();
      }
      return Unit.INSTANCE;
    } catch (Throwable t) {
      // Checked exceptions such as JSONException leave this method unwrapped.
      throw rethrow(t);
    }
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
