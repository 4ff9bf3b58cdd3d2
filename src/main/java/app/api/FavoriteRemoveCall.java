/*
 * Removes one favorite. With a token from authStore it sends a remove request carrying the
 * favorite's deviceId and targetKey through FavoritesRepository.requestFavorites. Without one it
 * rewrites the locally stored "items" array, keeping every entry whose targetKey differs. Runs in
 * a single pass and rethrows any failure unchanged.
 */
package app.api;

import android.content.SharedPreferences;

import checks.Checks;
import continuations.Resumable;
import core.UnitValue;
import coroutines.SuspendBlock;
import functions.TwoArgFunction;
import intrinsics.SuspendState;
import scopes.TaskScope;
import util.ResultChecks;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FavoriteRemoveCall extends SuspendBlock implements TwoArgFunction {
  public final FavoritesRepository $repository;
  public final Favorite $favorite;

  public FavoriteRemoveCall(
      FavoritesRepository repository,
      Favorite favorite,
      Resumable continuation) {
    super(2, continuation);
    this.$repository = repository;
    this.$favorite = favorite;
  }

  @Override
  public final Resumable create(Object value, Resumable continuation) {
    return new FavoriteRemoveCall(
        this.$repository,
        this.$favorite,
        continuation);
  }

  @Override
  public final Object invoke(Object value, Object continuation) {
    FavoriteRemoveCall call =
        (FavoriteRemoveCall) create((TaskScope) value, (Resumable) continuation);
    // invokeSuspend's return value is dropped; callers always get UnitValue.
    UnitValue result = UnitValue.INSTANCE;
    call.invokeSuspend(result);
    return result;
  }

  @Override
  public final Object invokeSuspend(Object value) {
    try {
      SuspendState coroutineState = SuspendState.COROUTINE_SUSPENDED;
      ResultChecks.throwOnFailure(value);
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
          if (!Checks.areEqual(targetKey, favorite.targetKey)) {
            updated.put(item);
          }
        }
        SharedPreferences.Editor editor = repository.prefs.edit();
        String jsonString = updated.toString();
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.putString("items", jsonString).apply();
      }
      return UnitValue.INSTANCE;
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
