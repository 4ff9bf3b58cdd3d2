/*
 * Coroutine body that notifies the stream server about a publishing session. It posts the
 * session's device id and stream key as JSON to the heartbeat endpoint, or to the end endpoint
 * when end is set. The reply is closed unread and every exception is swallowed, so callers always
 * get Unit.INSTANCE back. They never learn whether the server received the call.
 */
package app.rtmp;

import app.client.StreamClient;


import kotlinx.coroutines.CoroutineScope;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

public final class SessionHeartbeatRequest extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final StreamClient client;
    public final StreamPublishSession session;
    /**
     * Chooses the endpoint and is set from the constructor's success argument.
     */
    public final boolean end;

    public SessionHeartbeatRequest(StreamClient varClient, StreamPublishSession varSession, boolean success, kotlin.coroutines.Continuation varCompletion) {
        super(2, varCompletion);
        client = varClient;
        session = varSession;
        end = success;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new SessionHeartbeatRequest(client, session, end, continuation);
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        return ((SessionHeartbeatRequest) create((CoroutineScope) coroutineScope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        StreamClient streamClient = client;
        kotlin.ResultKt.throwOnFailure(obj);
        try {
            com.google.gson.Gson json = (com.google.gson.Gson) streamClient.json;
            StreamPublishSession streamPublishSession = session;
            kotlin.Pair[] pairArr = new kotlin.Pair[2];
            pairArr[0] = new kotlin.Pair("deviceId", streamPublishSession.getDeviceId());
            pairArr[1] = new kotlin.Pair("streamKey", streamPublishSession.getStreamKey());
            String body = json.toJson(kotlin.collections.MapsKt.mapOf(pairArr));
            RequestBody requestBody = okhttp3.RequestBody.create(body, (okhttp3.MediaType) streamClient.mediaType);
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
            // With end true the request goes to .../stream/session/end, and with end false to
            // .../stream/session/heartbeat.
            builder.url("https://stream.example/stream-api/api/stream/session".concat(end ? "/end" : "/heartbeat"));
            builder.method("POST", requestBody);
            okhttp3.Request request = builder.build();
            OkHttpClient httpClient = (OkHttpClient) streamClient.httpClient;
            // The response status is never checked; the response is only closed.
            httpClient.newCall(request).execute().close();
        } catch (Exception e) {
            // Heartbeat and end notifications are best effort.
        }
        return kotlin.Unit.INSTANCE;
    }
}
