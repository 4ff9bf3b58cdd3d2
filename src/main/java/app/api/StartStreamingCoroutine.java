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

public final class StartStreamingCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final StreamingManager controller;

    public StartStreamingCoroutine(StreamingManager controller, kotlin.coroutines.Continuation completion) {
        super(2, completion);
        this.controller = controller;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation completion) {
        return new StartStreamingCoroutine(controller, completion);
    }

    @Override
    public final Object invoke(Object first, Object second) {
        return ((StartStreamingCoroutine) create((kotlinx.coroutines.CoroutineScope) first, (kotlin.coroutines.Continuation) second)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        StreamingManager manager = controller;
        kotlin.ResultKt.throwOnFailure(result);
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
                kotlinx.coroutines.flow.MutableStateFlow stateFlow = (kotlinx.coroutines.flow.MutableStateFlow) manager.stateFlow;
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
                    stateFlow.setValue(starting);
                    SimpleCameraStreamer streamer = (SimpleCameraStreamer) manager.streamer;
                    // A missing streamer and one whose isPrepared() is false are treated alike:
                    // STARTING then ERROR, false returned, and no log entry.
                    if (streamer != null ? !streamer.isPrepared() : true) {
                        StreamState errorState = StreamState.ERROR;
                        stateFlow.getClass();
                        stateFlow.setValue(errorState);
                        return Boolean.FALSE;
                    }
                    // The flag is set first; streamingFlow then gets true and stateFlow gets
                    // STREAMING, in that order.
                    streaming.set(true);
                    kotlinx.coroutines.flow.MutableStateFlow streamingFlow = (kotlinx.coroutines.flow.MutableStateFlow) manager.streamingFlow;
                    Boolean trueValue = Boolean.TRUE;
                    streamingFlow.getClass();
                    streamingFlow.setValue(trueValue);
                    StreamState streamingState = StreamState.STREAMING;
                    stateFlow.getClass();
                    stateFlow.setValue(streamingState);
                    started = true;
                    break outer;
                } catch (Exception startFailure) {
                    error = startFailure;
                }
            }
            // Reached on any Exception from the steps above. The state ends as ERROR and false is
            // returned. If the failure came after streaming was set, the flag stays true.
            Log.e("StreamingManager", "Failed to start streaming", error);
            kotlinx.coroutines.flow.MutableStateFlow stateFlow = (kotlinx.coroutines.flow.MutableStateFlow) manager.stateFlow;
            StreamState errorState = StreamState.ERROR;
            stateFlow.getClass();
            stateFlow.setValue(errorState);
        }
        return started;
    }
}
