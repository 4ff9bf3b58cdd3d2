/*
 * Requests app version data for Android and turns the JSON reply into an AndroidAppVersionInfo,
 * returning null when anything is missing or fails. create makes a fresh instance bound to the
 * given scope, and invoke runs it at once. The whole request and parse therefore happen in one
 * invokeSuspend pass. On every exit from the parse block, the response goes to CloseableKt.closeFinally together
 * with any throwable.
 */
package app.api;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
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

import org.json.JSONObject;

public final class AppVersionFetcher extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object scope;

    public AppVersionFetcher(int variant, Continuation continuation) {
        super(variant, continuation);
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        AppVersionFetcher fetcher = new AppVersionFetcher(2, continuation);
        fetcher.scope = scope;
        return fetcher;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        AppVersionFetcher fetcher = (AppVersionFetcher)create(scope, (Continuation)continuation);
        Unit result = Unit.INSTANCE;
        return fetcher.invokeSuspend(result);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineScope scope = (CoroutineScope)this.scope;
        ResultKt.throwOnFailure(result);

        try {
            Request.Builder builder = new Request.Builder();
            builder.url("https://media-service.example/api/app/version?platform=android");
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
                // A Result.Failure read result is treated as a null body and then as empty, which ends in
                // the null return below.
                String body = (String)(bodyObj instanceof Result.Failure ? null : bodyObj);

                if (body == null) body = "";
                // An unsuccessful response, or a body that StringsKt.isBlank accepts, yields null before
                // any JSON parsing.
                if (!response.isSuccessful() || StringsKt.isBlank(body)) return null;

                // Parse nested "android" object
                JSONObject android = new JSONObject(body).optJSONObject("android");
                if (android == null) return null;

                String apkUrl = StringsKt.trim((CharSequence) android.optString("apkUrl", "")).toString();
                if (apkUrl.length() == 0) return null;

                // Absent version codes default to 0 and absent text fields to empty; only a
                // non-empty apkUrl is required, so an android object holding just apkUrl gives
                // codes 0 and 0.
                return new AndroidAppVersionInfo(
                    android.optInt("minVersionCode", 0),
                    android.optInt("latestVersionCode", 0),
                    StringsKt.trim((CharSequence) android.optString("latestVersion", "")).toString(),
                    apkUrl,
                    StringsKt.trim((CharSequence) android.optString("updateMessage", "")).toString(),
                    StringsKt.trim((CharSequence) android.optString("requiredMessage", "")).toString());
            } catch (Throwable t) {
                failure = t;
                throw t;
            } finally {
                // Always close the response
                CloseableKt.closeFinally(response, failure);
            }
        } catch (Exception e) {
            Log.w("APIService", "⚠️ fetchAndroidAppVersion error: " + e.getMessage());
            return null;
        }
    }
}
