/*
 * Sets up the StreamingManager's camera streamer once and reports the outcome through its state
 * flow. invokeSuspend returns true at once if initialized is already set. Otherwise it builds a
 * SimpleCameraStreamer for the manager's service, wires the listener and both callbacks, stores
 * the streamer on the manager, sets initialized and passes READY to stateFlow.c. Any Exception is
 * logged, ERROR is passed instead, and false is returned.
 */
package app.api;

import android.util.Log;

import com.solvorio.StreamingService;

import java.util.concurrent.atomic.AtomicBoolean;

import streaming.StreamingManager;

public final class InitStreamingCoroutine extends I3.j_2 implements R3.p {
    public final StreamingManager controller;

    public InitStreamingCoroutine(StreamingManager controller, G3.Continuation completion) {
        super(2, completion);
        this.controller = controller;
    }

    @Override
    public final G3.Continuation create(Object value, G3.Continuation completion) {
        return new InitStreamingCoroutine(controller, completion);
    }

    @Override
    public final Object invoke(Object first, Object second) {
        return ((InitStreamingCoroutine) create((a4.CoroutineScope) first, (G3.Continuation) second)).invokeSuspend(C3.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        boolean success = false;
        StreamingManager manager = controller;
        H3.a_2 suspended = H3.a_2.COROUTINE_SUSPENDED;
        u4.d_2.G(result);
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
            d4.q_2 stateFlow = (d4.q_2) manager.stateFlow;
            StreamState state = StreamState.READY;
            stateFlow.getClass();
            stateFlow.c(null, state);
            success = true;
        } catch (Exception error) {
            Log.e("StreamingManager", "Failed to initialize StreamingManager", error);
            d4.q_2 stateFlow = (d4.q_2) manager.stateFlow;
            StreamState state = StreamState.ERROR;
            stateFlow.getClass();
            stateFlow.c(null, state);
        }
        return success;
    }
}
