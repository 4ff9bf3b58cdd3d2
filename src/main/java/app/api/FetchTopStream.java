/*
 * Coroutine body that requests the top stream and returns it as a StreamLookupResult of device id
 * and display name, or null. invoke builds a fresh instance through create, which copies the
 * scope, and runs invokeSuspend on it. Null stands for every outcome without a usable id,
 * including Exceptions from the request or from parsing.
 */
package app.api;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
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

import org.json.JSONObject;

public final class FetchTopStream extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object scope;

    public FetchTopStream(int arity, Continuation continuation) {
        super(arity, continuation);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        FetchTopStream fetch = new FetchTopStream(2, continuation);
        fetch.scope = obj;
        return fetch;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((FetchTopStream) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Response response;
        StreamLookupResult r;
        // This cast runs before the try block, so a scope that is not a CoroutineScope throws out of the
        // method instead of returning null.
        CoroutineScope coroutineScope = (CoroutineScope) scope;
        ResultKt.throwOnFailure(result);
        try {
            Request.Builder httpRequestBuilder = new Request.Builder();
            httpRequestBuilder.url("https://streamhub.example/api/streams/top");
            httpRequestBuilder.get();
            httpRequestBuilder.addHeader("Accept", "application/json");
            Request httpReq = httpRequestBuilder.build();

            OkHttpClient settings = ApiService.lazyClient.getValue();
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
                if (m instanceof Result.Failure) {
                    m = null;
                }
                String body2d = (String) m;
                if (body2d == null) body2d = "";
                // When isSuccessful() is false or StringsKt.isBlank flags the body, the method returns null without
                // parsing, after the response has been passed to CloseableKt.closeFinally.
                if (!response.isSuccessful() || StringsKt.isBlank(body2d)) {
                    r = null;
                    CloseableKt.closeFinally(response, null);
                    return r;
                }
                JSONObject json = new JSONObject(body2d);
                // Only "deviceId" is read here, with no "device_id" fallback, so a body carrying
                // only "device_id" starts from an empty string.
                String deviceId = json.optString("deviceId", "");
                Intrinsics.checkNotNullExpressionValue(deviceId, "optString(...)");
                String trimmedId = StringsKt.trim((CharSequence) deviceId).toString();
                if (trimmedId.length() == 0) {
                    r = null;
                    CloseableKt.closeFinally(response, null);
                    return r;
                }
                String displayName = json.optString("displayName", "");
                // ResponseParser.firstNonPlaceholder gets the raw "displayName", which is empty when
                // the key is absent, and the id as its two arguments.
                String orDefault = ResponseParser.firstNonPlaceholder(displayName, trimmedId);
                r = new StreamLookupResult(trimmedId, orDefault);
                CloseableKt.closeFinally(response, null);
                return r;
            } catch (Throwable ex) {
                CloseableKt.closeFinally(response, ex);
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
