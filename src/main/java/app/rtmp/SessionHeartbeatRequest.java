/*
 * Coroutine body that notifies the stream server about a publishing session. It posts the
 * session's device id and stream key as JSON to the heartbeat endpoint, or to the end endpoint
 * when end is set. The reply is closed unread and every exception is swallowed, so callers always
 * get C3.l_2.a back. They never learn whether the server received the call.
 */
package app.rtmp;

import app.client.StreamClient;

import D3.v_2;

import a4.z_2;

import m4.s_2;
import m4.u;

public final class SessionHeartbeatRequest extends I3.j_2 implements R3.p {
    public final StreamClient client;
    public final StreamPublishSession session;
    /**
     * Chooses the endpoint and is set from the constructor's success argument.
     */
    public final boolean end;

    public SessionHeartbeatRequest(StreamClient varClient, StreamPublishSession varSession, boolean success, G3.d_2 varCompletion) {
        super(2, varCompletion);
        client = varClient;
        session = varSession;
        end = success;
    }

    @Override
    public final G3.d_2 create(Object obj, G3.d_2 continuation) {
        return new SessionHeartbeatRequest(client, session, end, continuation);
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        return ((SessionHeartbeatRequest) create((z_2) coroutineScope, (G3.d_2) continuation)).invokeSuspend(C3.l_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        StreamClient streamClient = client;
        u4.d_2.G(obj);
        try {
            x2.l_2 json = (x2.l_2) streamClient.json;
            StreamPublishSession streamPublishSession = session;
            C3.f_2[] pairArr = new C3.f_2[2];
            pairArr[0] = new C3.f_2("deviceId", streamPublishSession.getDeviceId());
            pairArr[1] = new C3.f_2("streamKey", streamPublishSession.getStreamKey());
            String body = json.d(v_2.B(pairArr));
            u requestBody = f1.b_2.i(body, (m4.o_2) streamClient.mediaType);
            L0.c_2 builder = new L0.c_2();
            // With end true the request goes to .../stream/session/end, and with end false to
            // .../stream/session/heartbeat.
            builder.z("https://stream.example/stream-api/api/stream/session".concat(end ? "/end" : "/heartbeat"));
            builder.t("POST", requestBody);
            Y0.c_2 request = builder.h();
            s_2 httpClient = (s_2) streamClient.httpClient;
            // The response status is never checked; the response is only closed.
            new q4.i(httpClient, request).c().close();
        } catch (Exception e) {
            // Heartbeat and end notifications are best effort.
        }
        return C3.l_2.a;
    }
}
