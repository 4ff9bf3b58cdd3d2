/*
 * Coroutine body that asks the stream server to create a publishing session for a device. It posts
 * a JSON body holding the device id through the client's HTTP client and turns the reply into a
 * pair, with the session first and an error message second. A success status gives a parsed
 * StreamPublishSession. A failure status gives a message built from the status and body.
 * Unparsable replies and exceptions give fixed messages.
 */
package app.rtmp;

import app.client.StreamClient;

import a4.z_2;

import java.util.Collections;
import java.util.Map;

import m4.s_2;
import m4.u;
import m4.w_2;
import m4.x_2;

public final class CreateSessionRequest extends I3.j_2 implements R3.p {
    public final StreamClient client;
    public final String deviceId;

    public CreateSessionRequest(StreamClient varClient, String varDeviceId, G3.d_2 varCompletion) {
        super(2, varCompletion);
        client = varClient;
        deviceId = varDeviceId;
    }

    @Override
    public final G3.d_2 create(Object obj, G3.d_2 continuation) {
        return new CreateSessionRequest(client, deviceId, continuation);
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        return ((CreateSessionRequest) create((z_2) coroutineScope, (G3.d_2) continuation)).invokeSuspend(C3.l_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        StreamClient streamClient = client;
        u4.d_2.G(obj);
        try {
            x2.l_2 json = (x2.l_2) streamClient.json;
            Map singletonMap = Collections.singletonMap("deviceId", deviceId);
            String body = json.d(singletonMap);
            u requestBody = f1.b_2.i(body, (m4.o_2) streamClient.mediaType);
            L0.c_2 builder = new L0.c_2();
            builder.z("https://stream.example/stream-api/api/stream/session");
            builder.t("POST", requestBody);
            Y0.c_2 request = builder.h();
            s_2 httpClient = (s_2) streamClient.httpClient;
            w_2 response = new q4.i(httpClient, request).c();
            C3.f_2 outcome;
            try {
                x_2 responseBody = response.g;
                String string;
                if (responseBody != null) {
                    string = responseBody.f();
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
                if (!response.b()) {
                    outcome = new C3.f_2(null, StreamClient.errorMessage(streamClient, response.d, string));
                } else {
                    try {
                        StreamPublishSession session = (StreamPublishSession) json.b(StreamPublishSession.class, string);
                        outcome = new C3.f_2(session, null);
                    } catch (Exception e) {
                        outcome = new C3.f_2(null, "Invalid stream server response");
                    }
                }
            } catch (Throwable th) {
                // Close the response before passing the failure on.
                Y1.b_2.g(response, th);
                throw th;
            }
            // The normal path closes the response here, because the catch above closes it only on
            // failure.
            Y1.b_2.g(response, null);
            return outcome;
        } catch (Exception e2) {
            return new C3.f_2(null, C.a_2.w("Network error: ", e2.getMessage()));
        }
    }
}
