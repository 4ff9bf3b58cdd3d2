/*
 * Moves the StreamingManager into streaming and returns whether streaming is on afterwards.
 * InitStreamingCoroutine must have set initialized first. The labels route control: break outer
 * jumps to the return with started true, while break inner and a caught failure fall into the
 * error block, and early returns bypass both.
 */
package app.api;

import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

import streaming.StreamingManager;

public final class StartStreamingCoroutine extends I3.j_2 implements R3.p {
    public final StreamingManager controller;

    public StartStreamingCoroutine(StreamingManager controller, G3.Continuation completion) {
        super(2, completion);
        this.controller = controller;
    }

    @Override
    public final G3.Continuation create(Object value, G3.Continuation completion) {
        return new StartStreamingCoroutine(controller, completion);
    }

    @Override
    public final Object invoke(Object first, Object second) {
        return ((StartStreamingCoroutine) create((a4.CoroutineScope) first, (G3.Continuation) second)).invokeSuspend(C3.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        StreamingManager manager = controller;
        H3.a_2 suspended = H3.a_2.COROUTINE_SUSPENDED;
        u4.d_2.G(result);
        boolean started = false;
        // outer ends after the error block and inner ends just before it, so only failures reach
        // the log and the ERROR state.
        outer: {
            Exception error;
            inner: {
                AtomicBoolean initialized;
                try {
                    initialized = (AtomicBoolean) manager.initialized;
                } catch (Exception failure) {
                    error = failure;
                    break inner;
                }
                d4.q_2 stateFlow = (d4.q_2) manager.stateFlow;
                try {
                    // When not initialized, false is returned without touching stateFlow, so the
                    // state stays whatever it was.
                    if (!initialized.get()) {
                        Log.e("StreamingManager", "Not initialized");
                        return Boolean.FALSE;
                    }
                } catch (Exception failure) {
                    error = failure;
                    break inner;
                }
                AtomicBoolean streaming = (AtomicBoolean) manager.streaming;
                try {
                    // A second start while already streaming changes nothing and reports success,
                    // without passing STARTING again.
                    if (streaming.get()) {
                        Log.w("StreamingManager", "Already streaming");
                        return Boolean.TRUE;
                    }
                    StreamState starting = StreamState.STARTING;
                    stateFlow.getClass();
                    stateFlow.c(null, starting);
                    SimpleCameraStreamer streamer = (SimpleCameraStreamer) manager.streamer;
                    // A missing streamer and one whose isPrepared() is false are treated alike:
                    // STARTING then ERROR, false returned, and no log entry.
                    if (streamer != null ? !streamer.isPrepared() : true) {
                        StreamState errorState = StreamState.ERROR;
                        stateFlow.getClass();
                        stateFlow.c(null, errorState);
                        return Boolean.FALSE;
                    }
                    // The flag is set first; streamingFlow then gets true and stateFlow gets
                    // STREAMING, in that order.
                    streaming.set(true);
                    d4.q_2 streamingFlow = (d4.q_2) manager.streamingFlow;
                    Boolean trueValue = Boolean.TRUE;
                    streamingFlow.getClass();
                    streamingFlow.c(null, trueValue);
                    StreamState streamingState = StreamState.STREAMING;
                    stateFlow.getClass();
                    stateFlow.c(null, streamingState);
                    started = true;
                    break outer;
                } catch (Exception startFailure) {
                    error = startFailure;
                }
            }
            // Reached on any Exception from the steps above. The state ends as ERROR and false is
            // returned. If the failure came after streaming was set, the flag stays true.
            Log.e("StreamingManager", "Failed to start streaming", error);
            d4.q_2 stateFlow = (d4.q_2) manager.stateFlow;
            StreamState errorState = StreamState.ERROR;
            stateFlow.getClass();
            stateFlow.c(null, errorState);
        }
        return started;
    }
}
