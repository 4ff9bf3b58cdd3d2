/*
 * Takes the StreamingManager out of streaming. It passes STOPPING to stateFlow.setValue, stops the
 * streamer if there is one, clears streaming, passes false to streamingFlow and READY to
 * stateFlow, and returns true. The labelled blocks work as in StartStreamingCoroutine: break outer
 * skips the error block, and failures fall into it.
 */
package app.api;

import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

import streaming.StreamingManager;

public final class StopStreamingCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final StreamingManager controller;

    public StopStreamingCoroutine(StreamingManager controller, kotlin.coroutines.Continuation completion) {
        super(2, completion);
        this.controller = controller;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation completion) {
        return new StopStreamingCoroutine(controller, completion);
    }

    @Override
    public final Object invoke(Object first, Object second) {
        return ((StopStreamingCoroutine) create((kotlinx.coroutines.CoroutineScope) first, (kotlin.coroutines.Continuation) second)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        StreamingManager manager = controller;
        kotlin.ResultKt.throwOnFailure(result);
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
                kotlinx.coroutines.flow.MutableStateFlow stateFlow = (kotlinx.coroutines.flow.MutableStateFlow) manager.stateFlow;
                try {
                    // Stopping when not streaming counts as success: true is returned with a
                    // warning and no state change.
                    if (!streaming.get()) {
                        Log.w("StreamingManager", "Not streaming");
                        return Boolean.TRUE;
                    }
                    StreamState stopping = StreamState.STOPPING;
                    stateFlow.getClass();
                    stateFlow.setValue(stopping);
                    SimpleCameraStreamer streamer = (SimpleCameraStreamer) manager.streamer;
                    // A null streamer is skipped, and the flags and states still reset to READY.
                    if (streamer != null) {
                        // If stop() throws, streaming stays true and the error block sets ERROR,
                        // so a later stop call passes the check above and tries again.
                        streamer.stop();
                    }
                    ((AtomicBoolean) manager.streaming).set(false);
                    kotlinx.coroutines.flow.MutableStateFlow streamingFlow = (kotlinx.coroutines.flow.MutableStateFlow) manager.streamingFlow;
                    Boolean falseValue = Boolean.FALSE;
                    streamingFlow.getClass();
                    streamingFlow.setValue(falseValue);
                    StreamState ready = StreamState.READY;
                    stateFlow.getClass();
                    stateFlow.setValue(ready);
                    stopped = true;
                    break outer;
                } catch (Exception stopFailure) {
                    error = stopFailure;
                }
            }
            Log.e("StreamingManager", "Failed to stop streaming", error);
            kotlinx.coroutines.flow.MutableStateFlow stateFlow = (kotlinx.coroutines.flow.MutableStateFlow) manager.stateFlow;
            StreamState errorState = StreamState.ERROR;
            stateFlow.getClass();
            stateFlow.setValue(errorState);
        }
        // false comes only from a caught Exception; both early paths return true.
        return stopped;
    }
}
