/*
 * Runs as a coroutine body that sends one HTTP request for the map device list and turns the reply
 * into a MapDevicesSnapshot. invoke builds a fresh instance through create, which copies the
 * scope, and then runs invokeSuspend on that instance. Each "active" entry that has a non-empty id
 * and finite coordinates becomes a MapStreamPoint. Exceptions from the request or from parsing end
 * in a snapshot of count 0 with an empty list.
 */
package app.api;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import android.util.Log;

import app.map.MapDevicesSnapshot;
import app.map.MapStreamPoint;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FetchMapDevicesSnapshot extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object scope;

    public FetchMapDevicesSnapshot(int arity, Continuation continuation) {
        super(arity, continuation);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        FetchMapDevicesSnapshot fetch = new FetchMapDevicesSnapshot(2, continuation);
        fetch.scope = obj;
        return fetch;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((FetchMapDevicesSnapshot) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Response response;
        // Missing coordinates default to NaN, and Math.abs(NaN) <= Double.MAX_VALUE is false, so
        // an entry lacking latitude or longitude fails the test below and is dropped.
        double p = Double.NaN;
        List fallback = CollectionsKt.emptyList();
        CoroutineScope coroutineScope = (CoroutineScope) scope;
        ResultKt.throwOnFailure(result);
        try {
            Request.Builder httpRequestBuilder = new Request.Builder();
            httpRequestBuilder.url("https://streamhub.example/api/map/devices");
            httpRequestBuilder.get();
            httpRequestBuilder.addHeader("Accept", "application/json");
            Request httpReq = httpRequestBuilder.build();

            OkHttpClient settings = ApiService.lazyClient.getValue();
            // getClass() throws NullPointerException if lazyClient held null, and the outer
            // handler turns that into the fallback snapshot.
            settings.getClass();
            Call httpCall = settings.newCall(httpReq);

            response = httpCall.execute();
            try {
                Object m;
                try {
                    ResponseBody body = response.body();
                    m = body != null ? body.string() : null;
                } catch (Throwable bodyError) {
                    // An unreadable body is treated like an empty one
                    m = ResultKt.createFailure(bodyError);
                }
                // A Result.Failure value is dropped here so that the String cast below sees only a String
                // or null.
                if (m instanceof Result.Failure) {
                    m = null;
                }
                String body2d = (String) m;
                if (body2d == null) body2d = "";
                // When isSuccessful() is false or StringsKt.isBlank accepts the body, the reply is not parsed; the
                // response is still passed to CloseableKt.closeFinally before the fallback is returned.
                if (!response.isSuccessful() || StringsKt.isBlank(body2d)) {
                    MapDevicesSnapshot result3 = new MapDevicesSnapshot(0, fallback);
                    CloseableKt.closeFinally(response, null);
                    return result3;
                }
                JSONObject json = new JSONObject(body2d);
                JSONArray jSONArray = json.optJSONArray("active");
                // A missing "active" array means zero entries, and the count then comes only from
                // "activeCount", or 0 when that is absent too.
                JSONArray arr = jSONArray != null ? jSONArray : new JSONArray();

                ArrayList<MapStreamPoint> out = new ArrayList<>();
                int length = arr.length();
                int y = 0;
                while (y < length) {
                    JSONObject optJSONObject = arr.optJSONObject(y);
                    if (optJSONObject != null) {
                        // "deviceId" wins over "device_id", and an entry with neither key starts
                        // from an empty id.
                        String deviceId = optJSONObject.optString("deviceId", optJSONObject.optString("device_id", ""));
                        Intrinsics.checkNotNullExpressionValue(deviceId, "optString(...)");
                        String deviceId2 = StringsKt.trim((CharSequence) deviceId).toString();
                        if (deviceId2.length() != 0) {
                            double latitude = optJSONObject.optDouble("latitude", p);
                            double longitude = optJSONObject.optDouble("longitude", p);
                            // Only entries with finite coordinates are kept
                            if (Math.abs(latitude) <= Double.MAX_VALUE && Math.abs(longitude) <= Double.MAX_VALUE) {
                                String displayName = ResponseParser.pickDisplayName(optJSONObject, deviceId2);
                                String name = ResponseParser.orDefault(deviceId2, displayName);
                                String title = ResponseParser.cleanDistinct(displayName, ResponseParser.pickTitle(optJSONObject));
                                // The viewer count prefers "viewers", then "viewerCount", else 0,
                                // so {"viewers":3,"viewerCount":7} gives 3.
                                MapStreamPoint stream = new MapStreamPoint(deviceId2, name, title, latitude, longitude, ResponseParser.isPinRequired(optJSONObject), ResponseParser.resolveSource(optJSONObject), optJSONObject.has("viewers") ? optJSONObject.optInt("viewers", 0) : optJSONObject.has("viewerCount") ? optJSONObject.optInt("viewerCount", 0) : 0, ResponseParser.readTopics(optJSONObject));
                                out.add(stream);
                            }
                        }
                    }
                    y++;
                }
                // Five listed entries, two of them lacking coordinates, with no "activeCount" give
                // a count of 3; a present "activeCount" is used as is and may differ from the list
                // size.
                MapDevicesSnapshot mapDevicesSnapshot = new MapDevicesSnapshot(json.optInt("activeCount", out.size()), out);
                CloseableKt.closeFinally(response, null);
                return mapDevicesSnapshot;
            } catch (Throwable ex) {
                // The throwable is passed to CloseableKt.closeFinally with the response and then rethrown;
                // Exceptions reach the outer handler, while other throwables leave the method.
                CloseableKt.closeFinally(response, ex);
                throw ex;
            }
        } catch (Exception ex2) {
            // Any request or parse failure yields an empty snapshot
            Log.w("APIService", "getMapDevicesSnapshot failed", ex2);
            return new MapDevicesSnapshot(0, fallback);
        }
    }
}
