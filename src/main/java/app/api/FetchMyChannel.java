/*
 * Coroutine body that asks the server for the channel tied to the given token and reports the
 * "url" it returns together with the status code. invoke builds a fresh instance with the same token
 * through create and runs invokeSuspend, which sends one request with a bearer header.
 */
package app.api;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public final class FetchMyChannel extends SuspendLambda implements Function2<Object, Object, Object> {

    public final String token;

    public FetchMyChannel(String token, Continuation continuation) {
        super(2, continuation);
        this.token = token;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new FetchMyChannel(this.token, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((FetchMyChannel) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    // Returns the channel url (null when missing or on failure) paired with the HTTP status code.
    @Override
    public final Object invokeSuspend(Object result) {
        Response response;
        Pair outcome;
        // This is never reassigned, so the failure result always carries 0 as its code.
        int responseCode = 0;
        ResultKt.throwOnFailure(result);
        try {
            Request.Builder httpRequestBuilder = new Request.Builder();
            httpRequestBuilder.url("https://streamhub.example/api/channel/mine");

            httpRequestBuilder.header("Authorization", "Bearer ".concat(this.token));
            httpRequestBuilder.header("Cache-Control", "no-cache");

            Request httpReq = httpRequestBuilder.build();

            OkHttpClient settings = ApiService.lazyClient.getValue();
            settings.getClass();

            Call httpCall = settings.newCall(httpReq);
            response = httpCall.execute();
            try {
                ResponseBody body = response.body();
                String body2 = body != null ? body.string() : null;

                if (body2 == null) body2 = "";

                String url4 = null;
                // Without isSuccessful() the body is not parsed and url stays null, but the code is
                // still returned.
                if (response.isSuccessful()) {
                    JSONObject json = new JSONObject(body2);
                    String url3 = json.optString("url");
                    Intrinsics.checkNotNull(url3);

                    // An empty "url", which is what optString returns when the key is absent,
                    // becomes null, as does any url that StringsKt.isBlank flags.
                    if (StringsKt.isBlank(url3)) {
                        url3 = null;
                    }
                    url4 = url3;
                }

                int code = response.code();

                outcome = new Pair(url4, code);
            } catch (Throwable thr) {
                CloseableKt.closeFinally(response, thr);
                throw thr;
            }
            CloseableKt.closeFinally(response, null);
        } catch (Exception ex) {
            outcome = new Pair(null, responseCode);
        }
        return outcome;
    }
}
