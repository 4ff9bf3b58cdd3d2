/*
 * Builds the stream list from the remote API, trying the map endpoint first and the device list
 * second. The first reply merges its active and pastBroadcasts arrays into StreamListItem objects.
 * If that reply is unusable, control leaves the first try block, the first response goes through
 * CloseableKt.closeFinally, and the device-list request runs instead, keeping only streaming devices. Both paths
 * shuffle the result and wrap it in an ActiveStreamsLoad with an all-live flag. Any Exception on
 * either path is logged and gives an empty list flagged true.
 */
package app.api;

import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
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

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ActiveStreamsFetcher extends SuspendLambda implements Function2<Object, Object, Object> {

   public Object scope;
   public final ApiService service;

   public ActiveStreamsFetcher(ApiService service, Continuation continuation) {
      super(2, continuation);
      this.service = service;
   }

   /**
    * Each run gets its own instance sharing the same ApiService, with the scope stored for
    * invokeSuspend.
    */
   @Override
   public final Continuation create(Object scope, Continuation continuation) {
      ActiveStreamsFetcher fetcher = new ActiveStreamsFetcher(this.service, continuation);
      fetcher.scope = scope;
      return fetcher;
   }

   @Override
   public final Object invoke(Object scope, Object continuation) {
      return ((ActiveStreamsFetcher)this.create(scope, (Continuation)continuation)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      List emptyList = CollectionsKt.emptyList();
      CoroutineScope scope = (CoroutineScope)this.scope;
      ResultKt.throwOnFailure(result);

      try {
         Request.Builder builder = new Request.Builder();
         builder.url("https://media-service.example/api/map/devices?mobileSearch=1");
         builder.get();
         builder.addHeader("Accept", "application/json");
         Request request = builder.build();
         OkHttpClient client = ApiService.lazyClient.getValue();
         Response response = client.newCall(request).execute();

         Throwable failure = null;
         try {
            // A failed body read counts as an empty body
            Object bodyObj;
            try {
               ResponseBody responseBody = response.body();
               bodyObj = responseBody != null ? responseBody.string() : null;
            } catch (Throwable t) {
               bodyObj = ResultKt.createFailure(t);
            }
            // A Result.Failure read result, or a null body, becomes the empty string before the checks
            // below.
            String body = (String)(bodyObj instanceof Result.Failure ? null : bodyObj);
            if (body == null) {
               body = "";
            }
            boolean successful = response.isSuccessful();

            // The map reply is used only when the response succeeds, StringsKt.isBlank rejects the body
            // and an active array exists. Otherwise nothing is returned here and control falls
            // through to the device-list request.
            if (successful && !StringsKt.isBlank(body)) {
               JSONObject json = new JSONObject(body);
               JSONArray active = json.optJSONArray("active");
               if (active != null) {
                  ArrayList items = new ArrayList();
                  JSONArray past = json.optJSONArray("pastBroadcasts");
                  if (past == null) {
                     past = new JSONArray();
                  }

                  // One index walks both arrays. With 2 active and 3 past entries, total is 5:
                  // indices 0 and 1 read active, and indices 2 to 4 read past entries 0 to 2.
                  int total = active.length() + past.length();
                  boolean allLive = true;

                  // Active entries first, then past broadcasts
                  for (int i = 0; i < total; ++i) {
                     boolean isPast = i >= active.length();

                     JSONObject item;
                     if (isPast) {
                        item = past.optJSONObject(i - active.length());
                     } else {
                        item = active.optJSONObject(i);
                     }

                     if (item != null) {
                        // Entries with an empty id under both spellings are skipped; this path
                        // prefers deviceId over device_id.
                        String deviceId = item.optString("deviceId", item.optString("device_id", ""));
                        deviceId = StringsKt.trim((CharSequence) deviceId).toString();
                        if (deviceId.length() != 0) {
                           String title = ResponseParser.pickTitle(item);
                           String displayName = ResponseParser.pickDisplayName(item, deviceId);
                           String name = ResponseParser.orDefault(deviceId, displayName);
                           String subtitle = ResponseParser.cleanDistinct(displayName, title);
                           Pair viewers = ApiService.parseViewers(this.service, item);
                           int viewerCount = ((Number)viewers.getFirst()).intValue();
                           boolean live = (Boolean)viewers.getSecond();
                           // Only active entries can clear allLive; a past entry whose
                           // parseViewers flag is false leaves it unchanged.
                           if (!isPast && !live) {
                              allLive = false;
                           }

                           boolean pinRequired = ResponseParser.isPinRequired(item);
                           String source = ResponseParser.resolveSource(item);
                           List topics = ResponseParser.readTopics(item);
                           Long lastBroadcastAt;
                           if (isPast) {
                              // A past entry without lastBroadcastAt is skipped, so it cannot
                              // empty the whole list through the outer catch.
                              if (!item.has("lastBroadcastAt")) continue;
                              lastBroadcastAt = Long.valueOf(item.getLong("lastBroadcastAt"));
                           } else {
                              lastBroadcastAt = null;
                           }

                           // Keep only finite coordinates
                           double latitude = item.optDouble("latitude");
                           // optDouble gives NaN for a missing or non-numeric value, and NaN or
                           // infinity fails this comparison. So 12.5 is kept, while a missing
                           // latitude becomes null.
                           Double lat = Math.abs(latitude) <= Double.MAX_VALUE ? Double.valueOf(latitude) : null;
                           double longitude = item.optDouble("longitude");
                           Double lon = Math.abs(longitude) <= Double.MAX_VALUE ? Double.valueOf(longitude) : null;

                           items.add(new StreamListItem(deviceId, name, viewerCount, subtitle, pinRequired, source, topics, lastBroadcastAt, lat, lon));
                        }
                     }
                  }

                  // Nothing usable parsed from a non-empty list: use the device list instead
                  if (!items.isEmpty() || active.length() == 0) {
                     // The list from toMutableList is shuffled in place, so callers see a different
                     // order on each load.
                     List shuffled = CollectionsKt.toMutableList(items);
                     Collections.shuffle(shuffled);
                     // The flag is true when items is empty or no active entry had a false live
                     // value. For example, two live active entries plus one past entry give true.
                     return new ActiveStreamsLoad(shuffled, allLive || items.isEmpty());
                  }
               }
            }
         } catch (Throwable t) {
            failure = t;
            throw t;
         } finally {
            CloseableKt.closeFinally(response, failure);
         }

         // Reached only when the map reply was unusable; its finally block has already passed the
         // first response to CloseableKt.closeFinally.
         String devicesUrl = new StringBuilder().append("https").append("://media-service.example/api/devices").toString();
         Request.Builder fallbackBuilder = new Request.Builder();
         fallbackBuilder.url(devicesUrl);
         fallbackBuilder.get();
         fallbackBuilder.addHeader("Accept", "application/json");
         Request fallbackRequest = fallbackBuilder.build();
         OkHttpClient fallbackClient = ApiService.lazyClient.getValue();
         Response fallbackResponse = fallbackClient.newCall(fallbackRequest).execute();

         Throwable fallbackFailure = null;
         try {
            Object bodyObj;
            try {
               ResponseBody responseBody = fallbackResponse.body();
               bodyObj = responseBody != null ? responseBody.string() : null;
            } catch (Throwable t) {
               bodyObj = ResultKt.createFailure(t);
            }
            String body = (String)(bodyObj instanceof Result.Failure ? null : bodyObj);
            if (body == null) {
               body = "";
            }

            // Here an unusable reply ends the load with an empty list flagged true, with no
            // further request.
            if (!fallbackResponse.isSuccessful() || StringsKt.isBlank(body)) {
               return new ActiveStreamsLoad(emptyList, true);
            }

            JSONArray devices = new JSONObject(body).optJSONArray("devices");
            if (devices == null) {
               return new ActiveStreamsLoad(emptyList, true);
            }

            ArrayList items = new ArrayList();
            int length = devices.length();
            boolean allLive = true;

            for (int i = 0; i < length; ++i) {
               JSONObject device = devices.optJSONObject(i);
               if (device != null) {
                  // Unlike the map path, device_id is preferred over deviceId.
                  String deviceId = device.optString("device_id", device.optString("deviceId", ""));
                  deviceId = StringsKt.trim((CharSequence) deviceId).toString();
                  if (deviceId.length() != 0) {
                     // A missing streaming flag counts as streaming
                     Object streaming;
                     // is_streaming wins over isStreaming when both are present.
                     if (device.has("is_streaming")) {
                        streaming = device.opt("is_streaming");
                     } else {
                        streaming = device.has("isStreaming") ? device.opt("isStreaming") : Boolean.TRUE;
                     }

                     boolean isStreaming;
                     // Boolean values are used as they are, and numbers count when non-zero. A
                     // string counts only if, after StringsKt.trim and root-locale lowercasing, it
                     // equals true, 1 or yes. Any other type, such as JSONObject.NULL, counts as
                     // streaming.
                     if (streaming instanceof Boolean) {
                        isStreaming = (Boolean)streaming;
                     } else if (streaming instanceof Number) {
                        isStreaming = ((Number)streaming).intValue() != 0;
                     } else if (streaming instanceof String) {
                        String text = StringsKt.trim((CharSequence) (String)streaming).toString().toLowerCase(Locale.ROOT);
                        isStreaming = text.equals("true") || text.equals("1") || text.equals("yes");
                     } else {
                        isStreaming = true;
                     }

                     if (isStreaming) {
                        String title = ResponseParser.pickTitle(device);
                        String displayName = ResponseParser.pickDisplayName(device, deviceId);
                        String name = ResponseParser.orDefault(deviceId, displayName);
                        String subtitle = ResponseParser.cleanDistinct(displayName, title);
                        Pair viewers = ApiService.parseViewers(this.service, device);
                        int viewerCount = ((Number)viewers.getFirst()).intValue();
                        // Every kept device counts toward allLive here, since this path has no
                        // past entries.
                        if (!(Boolean)viewers.getSecond()) {
                           allLive = false;
                        }
                        boolean pinRequired = ResponseParser.isPinRequired(device);
                        String source = ResponseParser.resolveSource(device);
                        List topics = ResponseParser.readTopics(device);
                        // Device-list items never carry a last-broadcast time or coordinates.
                        items.add(new StreamListItem(deviceId, name, viewerCount, subtitle, pinRequired, source, topics, null, null, null));
                     }
                  }
               }
            }

            List shuffled = CollectionsKt.toMutableList(items);
            Collections.shuffle(shuffled);
            return new ActiveStreamsLoad(shuffled, allLive || items.isEmpty());
         } catch (Throwable t) {
            fallbackFailure = t;
            throw t;
         } finally {
            CloseableKt.closeFinally(fallbackResponse, fallbackFailure);
         }
      } catch (Exception e) {
         Log.w("APIService", "⚠️ getActiveStreamsList error: " + e.getMessage());
         return new ActiveStreamsLoad(emptyList, true);
      }
   }
}
