/*
 * Takes the StreamingManager out of streaming. It passes STOPPING to stateFlow.c, stops the
 * streamer if there is one, clears streaming, passes false to streamingFlow and READY to
 * stateFlow, and returns true. The labelled blocks work as in StartStreamingCoroutine: break outer
 * skips the error block, and failures fall into it.
 */
package app.api;

import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

import streaming.StreamingManager;

public final class StopStreamingCoroutine extends I3.j_2 implements R3.p {
    public final StreamingManager controller;

    public StopStreamingCoroutine(StreamingManager controller, G3.Continuation completion) {
        super(2, completion);
        this.controller = controller;
    }

    @Override
    public final G3.Continuation create(Object value, G3.Continuation completion) {
        return new StopStreamingCoroutine(controller, completion);
    }

    @Override
    public final Object invoke(Object first, Object second) {
        return ((StopStreamingCoroutine) create((a4.CoroutineScope) first, (G3.Continuation) second)).invokeSuspend(C3.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        StreamingManager manager = controller;
        H3.a_2 suspended = H3.a_2.COROUTINE_SUSPENDED;
        u4.d_2.G(result);
        boolean stopped = false;
        outer: {
            Exception error;
            inner: {
                AtomicBoolean streaming;
                try {
                    streaming = (AtomicBoolean) manager.streaming;
                } catch (Exception failure) {
                    error = failure;
                    break inner;
                }
                d4.q_2 stateFlow = (d4.q_2) manager.stateFlow;
                try {
                    // Stopping when not streaming counts as success: true is returned with a
                    // warning and no state change.
                    if (!streaming.get()) {
                        Log.w("StreamingManager", "Not streaming");
                        return Boolean.TRUE;
                    }
                    StreamState stopping = StreamState.STOPPING;
                    stateFlow.getClass();
                    stateFlow.c(null, stopping);
                    SimpleCameraStreamer streamer = (SimpleCameraStreamer) manager.streamer;
                    // A null streamer is skipped, and the flags and states still reset to READY.
                    if (streamer != null) {
                        // If stop() throws, streaming stays true and the error block sets ERROR,
                        // so a later stop call passes the check above and tries again.
                        streamer.stop();
                    }
                    ((AtomicBoolean) manager.streaming).set(false);
                    d4.q_2 streamingFlow = (d4.q_2) manager.streamingFlow;
                    Boolean falseValue = Boolean.FALSE;
                    streamingFlow.getClass();
                    streamingFlow.c(null, falseValue);
                    StreamState ready = StreamState.READY;
                    stateFlow.getClass();
                    stateFlow.c(null, ready);
                    stopped = true;
                    break outer;
                } catch (Exception stopFailure) {
                    error = stopFailure;
                }
            }
            Log.e("StreamingManager", "Failed to stop streaming", error);
            d4.q_2 stateFlow = (d4.q_2) manager.stateFlow;
            StreamState errorState = StreamState.ERROR;
            stateFlow.getClass();
            stateFlow.c(null, errorState);
        }
        // false comes only from a caught Exception; both early paths return true.
        return stopped;
    }
}
