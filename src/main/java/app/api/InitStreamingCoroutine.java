/*
 * Sets up the StreamingManager's camera streamer once and reports the outcome through its state
 * flow. invokeSuspend returns true at once if initialized is already set. Otherwise it builds a
 * SimpleCameraStreamer for the manager's service, wires the listener and both callbacks, stores
 * the streamer on the manager, sets initialized and passes READY to stateFlow.setValue. Any Exception is
 * logged, ERROR is passed instead, and false is returned.
 */
package app.api;

import android.util.Log;

import com.solvorio.StreamingService;

import java.util.concurrent.atomic.AtomicBoolean;

import streaming.StreamingManager;

public final class InitStreamingCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final StreamingManager controller;

    public InitStreamingCoroutine(StreamingManager controller, kotlin.coroutines.Continuation completion) {
        super(2, completion);
        this.controller = controller;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation completion) {
        return new InitStreamingCoroutine(controller, completion);
    }

    @Override
    public final Object invoke(Object first, Object second) {
        return ((InitStreamingCoroutine) create((kotlinx.coroutines.CoroutineScope) first, (kotlin.coroutines.Continuation) second)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        boolean success = false;
        StreamingManager manager = controller;
        kotlin.ResultKt.throwOnFailure(result);
        try {
            if (((AtomicBoolean) manager.initialized).get()) {
                return Boolean.TRUE;
            }
            SimpleCameraStreamer streamer = new SimpleCameraStreamer((StreamingService) manager.service);
            LocationProvider provider = (LocationProvider) manager.locationProvider;
            // A null location provider leaves stateListener unset instead of failing.
            if (provider != null) {
                streamer.stateListener = provider;
            }
            // Both callbacks use kind 0, whose branches only check argument types.
            streamer.sessionCallback = new CallbackDispatcher3(0, manager);
            streamer.errorCallback = new CallbackDispatcher2(0, manager);
            manager.streamer = streamer;
            ((AtomicBoolean) manager.initialized).set(true);
            kotlinx.coroutines.flow.MutableStateFlow stateFlow = (kotlinx.coroutines.flow.MutableStateFlow) manager.stateFlow;
            StreamState state = StreamState.READY;
            stateFlow.getClass();
            stateFlow.setValue(state);
            success = true;
        } catch (Exception error) {
            Log.e("StreamingManager", "Failed to initialize StreamingManager", error);
            kotlinx.coroutines.flow.MutableStateFlow stateFlow = (kotlinx.coroutines.flow.MutableStateFlow) manager.stateFlow;
            StreamState state = StreamState.ERROR;
            stateFlow.getClass();
            stateFlow.setValue(state);
        }
        return success;
    }
}
