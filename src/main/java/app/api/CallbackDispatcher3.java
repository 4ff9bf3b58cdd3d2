/*
 * Routes a three-argument callback to one of four handlers chosen by kind, casting target to the
 * type each branch needs. Kind 0 only type-checks its Integer, Integer and Long arguments. Kind 1
 * closes target's channel with the Throwable, and kind 2 forwards surface, width and height to
 * StreamBase.b and returns its result. Any other kind unlocks target's mutex.
 */
package app.api;

import android.view.Surface;

import com.pedro.library.base.StreamBase;

import streaming.StreamingManager;


public final class CallbackDispatcher3 implements kotlin.jvm.functions.Function3 {
    public final int kind;
    public final Object target;

    public CallbackDispatcher3(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object first, Object second, Object third) {
        switch (kind) {
            case 0:
                {
                    ((Integer) first).intValue();
                    ((Integer) second).intValue();
                    ((Long) third).longValue();
                    ((StreamingManager) target).getClass();
                    // A wrong argument type fails with ClassCastException before Unit is returned.
                    return kotlin.Unit.INSTANCE;
                }
            case 1:
                {
                    Throwable error = (Throwable) first;
                    kotlin.coroutines.CoroutineContext context = (kotlin.coroutines.CoroutineContext) third;
                    ((kotlinx.coroutines.channels.SendChannel) target).close(error);
                    return kotlin.Unit.INSTANCE;
                }
            case 2:
                {
                    Surface surface = (Surface) first;
                    int width = (Integer) second;
                    int height = (Integer) third;
                    return StreamBase.b((StreamBase) target, surface, width, height);
                }
            default:
                {
                    Throwable error = (Throwable) first;
                    kotlin.Unit unit = (kotlin.Unit) second;
                    kotlin.coroutines.CoroutineContext context = (kotlin.coroutines.CoroutineContext) third;
                    ((kotlinx.coroutines.sync.Mutex) target).unlock(null);
                    return kotlin.Unit.INSTANCE;
                }
        }
    }
}
