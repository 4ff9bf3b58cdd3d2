/*
 * Registers a push token with the server for an account, then stores the pair on the device.
 * invokeSuspend builds a JSON body from the token, the fixed platform "android" and the first
 * configured locale's language tag. It POSTs that body with the account as a Bearer credential
 * through FavoritesRepository.httpClient. When response.b() accepts the response, it writes token
 * and account to the "stream_push" preferences. Any failure reaches the caller unchecked.
 */
package app.api;

import java.io.IOException;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class PushRegistration extends I3.j_2 implements R3.p {
    public final String token;
    public final FavoritesRepository client;
    public final String account;

    public PushRegistration(G3.Continuation completion, FavoritesRepository client, String token, String account) {
        super(2, completion);
        this.token = token;
        this.client = client;
        this.account = account;
    }

    @Override
    public final G3.Continuation create(Object value, G3.Continuation completion) {
        FavoritesRepository client = this.client;
        String account = this.account;
        return new PushRegistration(completion, client, token, account);
    }

    @Override
    public final Object invoke(Object first, Object second) {
        PushRegistration registration = (PushRegistration) create((a4.CoroutineScope) first, (G3.Continuation) second);
        C3.Unit unit = C3.Unit.INSTANCE;
        // The result of invokeSuspend is dropped, and Unit is always returned.
        registration.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            H3.a_2 suspended = H3.a_2.COROUTINE_SUSPENDED;
            u4.d_2.G(result);
            JSONObject json = new JSONObject();
            String pushToken = token;
            JSONObject withPlatform = json.put("token", pushToken).put("platform", "android");
            FavoritesRepository client = this.client;
            JSONObject withLanguage = withPlatform.put("language",
                    client.context.getResources().getConfiguration().getLocales().get(0).toLanguageTag());
            L0.c_2 builder = new L0.c_2();
            builder.z("https://stream.example/api/push/register");
            String account = this.account;
            builder.r("Authorization", "Bearer " + account);
            String body = withLanguage.toString();
            S3.Intrinsics.checkNotNullExpressionValue(body, "toString(...)");
            Pattern pattern = m4.o_2.d;
            builder.t("POST", f1.b_2.i(body, u4.l_2.i("application/json")));
            Y0.c_2 request = builder.h();
            m4.s_2 httpClient = FavoritesRepository.httpClient;
            httpClient.getClass();
            m4.w_2 response = new q4.i(httpClient, request).c();
            try {
                // A response that is not accepted throws, so preferences are written only after
                // the server accepted the registration.
                if (!response.b()) {
                    throw new IOException("Push registration failed");
                }
                // Mode 0 is Context.MODE_PRIVATE. apply() writes asynchronously, so the values may
                // not be on disk yet when this method returns.
                client.context.getSharedPreferences("stream_push", 0).edit().putString("token", pushToken).putString("account", account).apply();
            } catch (Throwable t) {
                try {
                    throw t;
                } finally {
                    // The response reaches Y1.b_2.g on both paths: here with the failure, and
                    // after the block with null.
                    Y1.b_2.g(response, t);
                }
            }
            Y1.b_2.g(response, null);
            return C3.Unit.INSTANCE;
        } catch (Throwable undeclaredException) {
            throw rethrowUnchecked(undeclaredException);
        }
    }

    /**
     * The unchecked cast to T lets checked exceptions such as IOException leave invokeSuspend
     * without being declared or wrapped. The RuntimeException return type only lets callers write
     * throw in front of the call.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
