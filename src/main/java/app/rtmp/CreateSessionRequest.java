/*
 * Coroutine body that asks the stream server to create a publishing session for a device. It posts
 * a JSON body holding the device id through the client's HTTP client and turns the reply into a
 * pair, with the session first and an error message second. A success status gives a parsed
 * StreamPublishSession. A failure status gives a message built from the status and body.
 * Unparsable replies and exceptions give fixed messages.
 */
package app.rtmp;

import app.client.StreamClient;

import kotlinx.coroutines.CoroutineScope;

import java.util.Collections;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class CreateSessionRequest extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final StreamClient client;
    public final String deviceId;

    public CreateSessionRequest(StreamClient varClient, String varDeviceId, kotlin.coroutines.Continuation varCompletion) {
        super(2, varCompletion);
        client = varClient;
        deviceId = varDeviceId;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new CreateSessionRequest(client, deviceId, continuation);
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        return ((CreateSessionRequest) create((CoroutineScope) coroutineScope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        StreamClient streamClient = client;
        kotlin.ResultKt.throwOnFailure(obj);
        try {
            com.google.gson.Gson json = (com.google.gson.Gson) streamClient.json;
            Map singletonMap = Collections.singletonMap("deviceId", deviceId);
            String body = json.toJson(singletonMap);
            RequestBody requestBody = okhttp3.RequestBody.create(body, (okhttp3.MediaType) streamClient.mediaType);
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
            builder.url("https://stream.example/stream-api/api/stream/session");
            builder.method("POST", requestBody);
            okhttp3.Request request = builder.build();
            OkHttpClient httpClient = (OkHttpClient) streamClient.httpClient;
            Response response = httpClient.newCall(request).execute();
            kotlin.Pair outcome;
            try {
                ResponseBody responseBody = response.body();
                String string;
                if (responseBody != null) {
                    string = responseBody.string();
                } else {
                    string = null;
                }
                // A missing body becomes empty text, so both error formatting and parsing always
                // receive a string.
                if (string == null) {
                    string = "";
                }
                // On a failure status, the status code and raw body text go to
                // StreamClient.errorMessage.
                if (!response.isSuccessful()) {
                    outcome = new kotlin.Pair(null, StreamClient.errorMessage(streamClient, response.code(), string));
                } else {
                    try {
                        StreamPublishSession session = json.fromJson(string, StreamPublishSession.class);
                        outcome = new kotlin.Pair(session, null);
                    } catch (Exception e) {
                        outcome = new kotlin.Pair(null, "Invalid stream server response");
                    }
                }
            } catch (Throwable th) {
                // Close the response before passing the failure on.
                kotlin.io.CloseableKt.closeFinally(response, th);
                throw th;
            }
            // The normal path closes the response here, because the catch above closes it only on
            // failure.
            kotlin.io.CloseableKt.closeFinally(response, null);
            return outcome;
        } catch (Exception e2) {
            return new kotlin.Pair(null, "Network error: " + e2.getMessage());
        }
    }
}
