/*
 * Requests app version data for Android and turns the JSON reply into an AndroidAppVersionInfo,
 * returning null when anything is missing or fails. create makes a fresh instance bound to the
 * given scope, and invoke runs it at once. The whole request and parse therefore happen in one
 * invokeSuspend pass. On every exit from the parse block, the response goes to Y1.b_2.g together
 * with any throwable.
 */
package app.api;

import android.util.Log;

import org.json.JSONObject;

public final class AppVersionFetcher extends I3.j_2 implements R3.p {
    public Object scope;

    public AppVersionFetcher(int variant, G3.d_2 continuation) {
        super(variant, continuation);
    }

    @Override
    public final G3.d_2 create(Object scope, G3.d_2 continuation) {
        AppVersionFetcher fetcher = new AppVersionFetcher(2, continuation);
        fetcher.scope = scope;
        return fetcher;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        AppVersionFetcher fetcher = (AppVersionFetcher)create(scope, (G3.d_2)continuation);
        C3.l_2 result = C3.l_2.a;
        return fetcher.invokeSuspend(result);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        a4.z_2 scope = (a4.z_2)this.scope;
        H3.a_2 state = H3.a_2.COROUTINE_SUSPENDED;
        u4.d_2.G(result);

        try {
            L0.c_2 builder = new L0.c_2();
            builder.z("https://media-service.example/api/app/version?platform=android");
            builder.o();
            builder.g("Accept", "application/json");
            Y0.c_2 request = builder.h();
            C3.i lazyClient = ApiService.lazyClient;
            m4.s_2 client = ResponseParser.getSettings();
            m4.w_2 response = new q4.i(client, request).c();

            Throwable failure = null;
            try {
                // A failed body read counts as an empty body
                Object bodyObj;
                try {
                    m4.x_2 responseBody = response.g;
                    bodyObj = responseBody != null ? responseBody.f() : null;
                } catch (Throwable t) {
                    bodyObj = u4.d_2.n(t);
                }
                // A C3.g_2 read result is treated as a null body and then as empty, which ends in
                // the null return below.
                String body = (String)(bodyObj instanceof C3.g_2 ? null : bodyObj);

                if (body == null) body = "";
                // An unsuccessful response, or a body that Z3.f_2.h0 accepts, yields null before
                // any JSON parsing.
                if (!response.b() || Z3.f_2.h0(body)) return null;

                // Parse nested "android" object
                JSONObject android = new JSONObject(body).optJSONObject("android");
                if (android == null) return null;

                String apkUrl = Z3.f_2.s0(android.optString("apkUrl", "")).toString();
                if (apkUrl.length() == 0) return null;

                // Absent version codes default to 0 and absent text fields to empty; only a
                // non-empty apkUrl is required, so an android object holding just apkUrl gives
                // codes 0 and 0.
                return new AndroidAppVersionInfo(
                    android.optInt("minVersionCode", 0),
                    android.optInt("latestVersionCode", 0),
                    Z3.f_2.s0(android.optString("latestVersion", "")).toString(),
                    apkUrl,
                    Z3.f_2.s0(android.optString("updateMessage", "")).toString(),
                    Z3.f_2.s0(android.optString("requiredMessage", "")).toString());
            } catch (Throwable t) {
                failure = t;
                throw t;
            } finally {
                // Always close the response
                Y1.b_2.g(response, failure);
            }
        } catch (Exception e) {
            Log.w("APIService", "⚠️ fetchAndroidAppVersion error: " + e.getMessage());
            return null;
        }
    }
}
