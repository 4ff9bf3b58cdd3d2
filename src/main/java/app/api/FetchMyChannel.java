/*
 * Coroutine body that asks the server for the channel tied to the given token and reports the
 * "url" it returns together with response.d. invoke builds a fresh instance with the same token
 * through create and runs invokeSuspend, which sends one request with a bearer header.
 */
package app.api;

import org.json.JSONObject;

public final class FetchMyChannel extends I3.j_2 implements R3.p {

    public final String token;

    public FetchMyChannel(String token, G3.d_2 continuation) {
        super(2, continuation);
        this.token = token;
    }

    @Override
    public final G3.d_2 create(Object obj, G3.d_2 continuation) {
        return new FetchMyChannel(this.token, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((FetchMyChannel) create((a4.z_2) scope, (G3.d_2) continuation)).invokeSuspend(C3.l_2.a);
    }

    // Returns the channel url (null when missing or on failure) paired with the HTTP status code.
    @Override
    public final Object invokeSuspend(Object result) {
        m4.w_2 response;
        C3.f_2 outcome;
        // This is never reassigned, so the failure result always carries 0 as its code.
        int responseCode = 0;
        H3.a_2 state = H3.a_2.COROUTINE_SUSPENDED;
        u4.d_2.G(result);
        try {
            L0.c_2 httpRequestBuilder = new L0.c_2();
            httpRequestBuilder.z("https://streamhub.example/api/channel/mine");

            httpRequestBuilder.r("Authorization", "Bearer ".concat(this.token));
            httpRequestBuilder.r("Cache-Control", "no-cache");

            Y0.c_2 httpReq = httpRequestBuilder.h();

            C3.i deserializationStrategy = ApiService.serializer;

            m4.s_2 settings = ThemeTinter.getSettings();
            settings.getClass();

            q4.i httpCall = new q4.i(settings, httpReq);
            response = httpCall.c();
            try {
                m4.x_2 body = response.g;
                String body2 = body != null ? body.f() : null;

                if (body2 == null) body2 = "";

                String url4 = null;
                // When b() is false the body is not parsed and url stays null, but response.d is
                // still returned.
                if (response.b()) {
                    JSONObject json = new JSONObject(body2);
                    String url3 = json.optString("url");
                    S3.h.b(url3);

                    // An empty "url", which is what optString returns when the key is absent,
                    // becomes null, as does any url that Z3.f_2.h0 flags.
                    if (Z3.f_2.h0(url3)) {
                        url3 = null;
                    }
                    url4 = url3;
                }

                int code = response.d;

                outcome = new C3.f_2(url4, code);
            } catch (Throwable thr) {
                Y1.b_2.g(response, thr);
                throw thr;
            }
            Y1.b_2.g(response, null);
        } catch (Exception ex) {
            outcome = new C3.f_2(null, responseCode);
        }
        return outcome;
    }
}
