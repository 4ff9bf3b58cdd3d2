/*
 * Runs as a coroutine body that sends one HTTP request for the map device list and turns the reply
 * into a MapDevicesSnapshot. invoke builds a fresh instance through create, which copies the
 * scope, and then runs invokeSuspend on that instance. Each "active" entry that has a non-empty id
 * and finite coordinates becomes a MapStreamPoint. Exceptions from the request or from parsing end
 * in a snapshot of count 0 with D3.s_2.a as its list.
 */
package app.api;

import android.util.Log;

import app.map.MapDevicesSnapshot;
import app.map.MapStreamPoint;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FetchMapDevicesSnapshot extends I3.j_2 implements R3.p {
    public Object scope;

    public FetchMapDevicesSnapshot(int arity, G3.d_2 continuation) {
        super(arity, continuation);
    }

    @Override
    public final G3.d_2 create(Object obj, G3.d_2 continuation) {
        FetchMapDevicesSnapshot fetch = new FetchMapDevicesSnapshot(2, continuation);
        fetch.scope = obj;
        return fetch;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((FetchMapDevicesSnapshot) create((a4.z_2) scope, (G3.d_2) continuation)).invokeSuspend(C3.l_2.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        m4.w_2 response;
        // Missing coordinates default to NaN, and Math.abs(NaN) <= Double.MAX_VALUE is false, so
        // an entry lacking latitude or longitude fails the test below and is dropped.
        double p = Double.NaN;
        D3.s_2 fallback = D3.s_2.a;
        a4.z_2 coroutineScope = (a4.z_2) scope;
        H3.a_2 state = H3.a_2.COROUTINE_SUSPENDED;
        u4.d_2.G(result);
        try {
            L0.c_2 httpRequestBuilder = new L0.c_2();
            httpRequestBuilder.z("https://streamhub.example/api/map/devices");
            httpRequestBuilder.o();
            httpRequestBuilder.g("Accept", "application/json");
            Y0.c_2 httpReq = httpRequestBuilder.h();

            C3.i deserializationStrategy = ApiService.serializer;

            m4.s_2 settings = ThemeTinter.getSettings();
            // getClass() throws NullPointerException if getSettings() returned null, and the outer
            // handler turns that into the fallback snapshot.
            settings.getClass();
            q4.i httpCall = new q4.i(settings, httpReq);

            response = httpCall.c();
            try {
                Object m;
                try {
                    m4.x_2 body = response.g;
                    m = body != null ? body.f() : null;
                } catch (Throwable bodyError) {
                    // An unreadable body is treated like an empty one
                    m = u4.d_2.n(bodyError);
                }
                // A C3.g_2 value is dropped here so that the String cast below sees only a String
                // or null.
                if (m instanceof C3.g_2) {
                    m = null;
                }
                String body2d = (String) m;
                if (body2d == null) body2d = "";
                // When b() is false or Z3.f_2.h0 accepts the body, the reply is not parsed; the
                // response is still passed to Y1.b_2.g before the fallback is returned.
                if (!response.b() || Z3.f_2.h0(body2d)) {
                    MapDevicesSnapshot result3 = new MapDevicesSnapshot(0, fallback);
                    Y1.b_2.g(response, null);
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
                        S3.h.d(deviceId, "optString(...)");
                        String deviceId2 = Z3.f_2.s0(deviceId).toString();
                        if (deviceId2.length() != 0) {
                            double latitude = optJSONObject.optDouble("latitude", p);
                            double longitude = optJSONObject.optDouble("longitude", p);
                            // Only entries with finite coordinates are kept
                            if (Math.abs(latitude) <= Double.MAX_VALUE && Math.abs(longitude) <= Double.MAX_VALUE) {
                                C3.i deserializationStrategy2 = ApiService.serializer;
                                String displayName = ThemeTinter.pickDisplayName(optJSONObject, deviceId2);
                                String name = ThemeTinter.orDefault(deviceId2, displayName);
                                String title = ThemeTinter.cleanDistinct(displayName, ThemeTinter.pickTitle(optJSONObject));
                                // The viewer count prefers "viewers", then "viewerCount", else 0,
                                // so {"viewers":3,"viewerCount":7} gives 3.
                                MapStreamPoint stream = new MapStreamPoint(deviceId2, name, title, latitude, longitude, ThemeTinter.isPinRequired(optJSONObject), ThemeTinter.resolveSource(optJSONObject), optJSONObject.has("viewers") ? optJSONObject.optInt("viewers", 0) : optJSONObject.has("viewerCount") ? optJSONObject.optInt("viewerCount", 0) : 0, ThemeTinter.readTopics(optJSONObject));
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
                Y1.b_2.g(response, null);
                return mapDevicesSnapshot;
            } catch (Throwable ex) {
                // The throwable is passed to Y1.b_2.g with the response and then rethrown;
                // Exceptions reach the outer handler, while other throwables leave the method.
                Y1.b_2.g(response, ex);
                throw ex;
            }
        } catch (Exception ex2) {
            // Any request or parse failure yields an empty snapshot
            Log.w("APIService", "getMapDevicesSnapshot failed", ex2);
            return new MapDevicesSnapshot(0, fallback);
        }
    }
}
