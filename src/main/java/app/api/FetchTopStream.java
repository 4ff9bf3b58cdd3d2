/*
 * Coroutine body that requests the top stream and returns it as a StreamLookupResult of device id
 * and display name, or null. invoke builds a fresh instance through create, which copies the
 * scope, and runs invokeSuspend on it. Null stands for every outcome without a usable id,
 * including Exceptions from the request or from parsing.
 */
package app.api;

import android.util.Log;

import org.json.JSONObject;

public final class FetchTopStream extends I3.j_2 implements R3.p {
    public Object scope;

    public FetchTopStream(int arity, G3.d_2 continuation) {
        super(arity, continuation);
    }

    @Override
    public final G3.d_2 create(Object obj, G3.d_2 continuation) {
        FetchTopStream fetch = new FetchTopStream(2, continuation);
        fetch.scope = obj;
        return fetch;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((FetchTopStream) create((a4.z_2) scope, (G3.d_2) continuation)).invokeSuspend(C3.l_2.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        m4.w_2 response;
        StreamLookupResult r;
        // This cast runs before the try block, so a scope that is not an a4.z_2 throws out of the
        // method instead of returning null.
        a4.z_2 coroutineScope = (a4.z_2) scope;
        H3.a_2 state = H3.a_2.COROUTINE_SUSPENDED;
        u4.d_2.G(result);
        try {
            L0.c_2 httpRequestBuilder = new L0.c_2();
            httpRequestBuilder.z("https://streamhub.example/api/streams/top");
            httpRequestBuilder.o();
            httpRequestBuilder.g("Accept", "application/json");
            Y0.c_2 httpReq = httpRequestBuilder.h();

            C3.i deserializationStrategy = ApiService.serializer;

            m4.s_2 settings = ThemeTinter.getSettings();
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
                if (m instanceof C3.g_2) {
                    m = null;
                }
                String body2d = (String) m;
                if (body2d == null) body2d = "";
                // When b() is false or Z3.f_2.h0 flags the body, the method returns null without
                // parsing, after the response has been passed to Y1.b_2.g.
                if (!response.b() || Z3.f_2.h0(body2d)) {
                    r = null;
                    Y1.b_2.g(response, null);
                    return r;
                }
                JSONObject json = new JSONObject(body2d);
                // Only "deviceId" is read here, with no "device_id" fallback, so a body carrying
                // only "device_id" starts from an empty string.
                String deviceId = json.optString("deviceId", "");
                S3.h.d(deviceId, "optString(...)");
                String trimmedId = Z3.f_2.s0(deviceId).toString();
                if (trimmedId.length() == 0) {
                    r = null;
                    Y1.b_2.g(response, null);
                    return r;
                }
                C3.i deserializationStrategy2 = ApiService.serializer;
                String displayName = json.optString("displayName", "");
                // ThemeTinter.firstNonPlaceholder gets the raw "displayName", which is empty when
                // the key is absent, and the id as its two arguments.
                String orDefault = ThemeTinter.firstNonPlaceholder(displayName, trimmedId);
                r = new StreamLookupResult(trimmedId, orDefault);
                Y1.b_2.g(response, null);
                return r;
            } catch (Throwable ex) {
                Y1.b_2.g(response, ex);
                throw ex;
            }
        } catch (Exception ex2) {
            // Only the message is logged, not the stack trace, and an exception with a null
            // message logs the text "null" after the colon.
            Log.w("APIService", "\u26a0\ufe0f getTopStream error: " + ex2.getMessage());
            return null;
        }
    }
}
