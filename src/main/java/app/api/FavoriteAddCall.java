/*
 * Adds a device to favorites. With a token from authStore it sends only {"deviceId": ...} through
 * FavoritesRepository.requestFavorites, so the display name is not sent. Without a token it
 * appends an entry to the locally stored "items" array, unless an entry with the same deviceId is
 * already there. Runs in a single pass, rethrows failures unchanged, and invoke always returns
 * Unit.
 */
package app.api;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.IntIterator;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlinx.coroutines.CoroutineScope;

import android.content.SharedPreferences;


import java.util.Collection;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FavoriteAddCall extends SuspendLambda implements Function2<Object, Object, Object> {
  public final FavoritesRepository $repository;
  public final String $deviceId;
  public final String $displayName;

  public FavoriteAddCall(
      Continuation continuation,
      FavoritesRepository repository,
      String deviceId,
      String displayName) {
    super(2, continuation);
    this.$repository = repository;
    this.$deviceId = deviceId;
    this.$displayName = displayName;
  }

  @Override
  public final Continuation create(Object value, Continuation continuation) {
    FavoriteAddCall call =
        new FavoriteAddCall(continuation, this.$repository, this.$deviceId, this.$displayName);
    return call;
  }

  @Override
  public final Object invoke(Object value, Object continuation) {
    FavoriteAddCall result =
        (FavoriteAddCall) create((CoroutineScope) value, (Continuation) continuation);
    Unit success = Unit.INSTANCE;
    result.invokeSuspend(success);
    return success;
  }

  @Override
  public final Object invokeSuspend(Object value) {
    try {
      ResultKt.throwOnFailure(value);
      FavoritesRepository repository = this.$repository;
      // Despite its name this holds the authStore token; non-null selects the server path.
      String deviceId = repository.authStore.getToken();
      // This is the device being added.
      String deviceIdRepository = this.$deviceId;
      if (deviceId != null) {
        JSONObject body =
            new JSONObject()
                .put("deviceId", deviceIdRepository);
        FavoritesRepository.requestFavorites(repository, deviceId, body);
      } else {
        SharedPreferences prefs = repository.prefs;
        // Missing data reads as "[]".
        String json = prefs.getString("items", "[]");
        JSONArray items = new JSONArray(json);
        int count = items.length();
        Iterable indices = RangesKt.until(0, count);
        // With zero stored items the loop is skipped and the new entry is appended.
        if (!(indices instanceof Collection) || !((Collection) indices).isEmpty()) {
          Iterator iterator = indices.iterator();
          while (iterator.hasNext()) {
            int index = ((IntIterator) iterator).nextInt();
            JSONObject item = items.getJSONObject(index);
            String itemDeviceId = item.getString("deviceId");
            // Duplicates are detected by deviceId, and the first match returns without writing
            // anything.
            boolean sameDevice = Intrinsics.areEqual(itemDeviceId, deviceIdRepository);
            if (sameDevice) {
              return Unit.INSTANCE;
            }
          }
        }
        JSONObject item = new JSONObject()
                .put("targetKey", "device:" + deviceIdRepository)
                .put("deviceId", deviceIdRepository)
                .put("displayName", this.$displayName);
        // New entries go at the end of the array.
        items.put(item);

        SharedPreferences.Editor editor = repository.prefs.edit();
        String serialized = items.toString();
        // The whole array is serialized back under "items".
        editor.putString("items", serialized).apply();
      }
      return Unit.INSTANCE;
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
