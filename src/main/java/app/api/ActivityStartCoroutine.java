/*
 * Deferred task that registers a push token for one stream key by calling
 * PushRegistry.registerPushToken with the captured MainActivity. create copies the captured
 * activity and key into a fresh instance for each continuation, and invoke runs that instance
 * straight away.
 */
package app.api;

import com.solvorio.MainActivity;

public final class ActivityStartCoroutine extends I3.j_2 implements R3.p {
    public final MainActivity activity;
    public final String streamKey;

    public ActivityStartCoroutine(MainActivity activity, String streamKey, G3.d_2 continuation) {
        super(2, continuation);
        this.activity = activity;
        this.streamKey = streamKey;
    }

    @Override
    public final G3.d_2 create(Object obj, G3.d_2 continuation) {
        return new ActivityStartCoroutine(this.activity, this.streamKey, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ActivityStartCoroutine activityStartCoroutine = (ActivityStartCoroutine) create((a4.z_2) obj, (G3.d_2) obj2);
        C3.l_2 unit = C3.l_2.a;
        // invoke returns unit whatever invokeSuspend returns.
        activityStartCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        H3.a_2 coroutineState = H3.a_2.COROUTINE_SUSPENDED;
        u4.d_2.G(obj);
        m4.s_2 client = PushRegistry.httpClient;
        PushRegistry.registerPushToken(this.activity, this.streamKey);
        return C3.l_2.a;
    }
}
