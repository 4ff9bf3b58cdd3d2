/*
 * Registers a push token with the server for an account, then stores the pair on the device.
 * invokeSuspend builds a JSON body from the token, the fixed platform "android" and the first
 * configured locale's language tag. It POSTs that body with the account as a Bearer credential
 * through FavoritesRepository.httpClient. When response.isSuccessful() holds, it writes token
 * and account to the "stream_push" preferences. Any failure reaches the caller unchecked.
 */
package app.api;

import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class PushRegistration extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String token;
    public final FavoritesRepository client;
    public final String account;

    public PushRegistration(Continuation completion, FavoritesRepository client, String token, String account) {
        super(2, completion);
        this.token = token;
        this.client = client;
        this.account = account;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        FavoritesRepository client = this.client;
        String account = this.account;
        return new PushRegistration(completion, client, token, account);
    }

    @Override
    public final Object invoke(Object first, Object second) {
        PushRegistration registration = (PushRegistration) create((CoroutineScope) first, (Continuation) second);
        Unit unit = Unit.INSTANCE;
        // The result of invokeSuspend is dropped, and Unit is always returned.
        registration.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            ResultKt.throwOnFailure(result);
            JSONObject json = new JSONObject();
            String pushToken = token;
            JSONObject withPlatform = json.put("token", pushToken).put("platform", "android");
            FavoritesRepository client = this.client;
            JSONObject withLanguage = withPlatform.put("language",
                    client.context.getResources().getConfiguration().getLocales().get(0).toLanguageTag());
            Request.Builder builder = new Request.Builder();
            builder.url("https://stream.example/api/push/register");
            String account = this.account;
            builder.header("Authorization", "Bearer " + account);
            String body = withLanguage.toString();
            Intrinsics.checkNotNullExpressionValue(body, "toString(...)");
            builder.method("POST", RequestBody.create(body, MediaType.get("application/json")));
            Request request = builder.build();
            OkHttpClient httpClient = FavoritesRepository.httpClient;
            httpClient.getClass();
            Response response = httpClient.newCall(request).execute();
            try {
                // A response that is not accepted throws, so preferences are written only after
                // the server accepted the registration.
                if (!response.isSuccessful()) {
                    throw new IOException("Push registration failed");
                }
                // Mode 0 is Context.MODE_PRIVATE. apply() writes asynchronously, so the values may
                // not be on disk yet when this method returns.
                client.context.getSharedPreferences("stream_push", 0).edit().putString("token", pushToken).putString("account", account).apply();
            } catch (Throwable t) {
                try {
                    throw t;
                } finally {
                    // The response reaches CloseableKt.closeFinally on both paths: here with the failure, and
                    // after the block with null.
                    CloseableKt.closeFinally(response, t);
                }
            }
            CloseableKt.closeFinally(response, null);
            return Unit.INSTANCE;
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
