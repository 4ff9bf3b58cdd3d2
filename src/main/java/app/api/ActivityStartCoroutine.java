/*
 * Deferred task that registers a push token for one stream key by calling
 * PushRegistry.registerPushToken with the captured MainActivity. create copies the captured
 * activity and key into a fresh instance for each continuation, and invoke runs that instance
 * straight away.
 */
package app.api;

import com.solvorio.MainActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ActivityStartCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final String streamKey;

    public ActivityStartCoroutine(MainActivity activity, String streamKey, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
        this.streamKey = streamKey;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ActivityStartCoroutine(this.activity, this.streamKey, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ActivityStartCoroutine activityStartCoroutine = (ActivityStartCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        // invoke returns unit whatever invokeSuspend returns.
        activityStartCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        PushRegistry.registerPushToken(this.activity, this.streamKey);
        return Unit.INSTANCE;
    }
}
