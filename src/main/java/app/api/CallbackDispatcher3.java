/*
 * Routes a three-argument callback to one of four handlers chosen by kind, casting target to the
 * type each branch needs. Kind 0 only type-checks its Integer, Integer and Long arguments. Kind 1
 * passes the Throwable to target's d, and kind 2 forwards surface, width and height to
 * StreamBase.b and returns its result. Any other kind calls target's b.
 */
package app.api;

import android.view.Surface;

import com.pedro.library.base.StreamBase;

import streaming.StreamingManager;

public final class CallbackDispatcher3 implements R3.q_2 {
    public final int kind;
    public final Object target;

    public CallbackDispatcher3(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object c(Object first, Object second, Object third) {
        switch (kind) {
            case 0:
                {
                    ((Integer) first).intValue();
                    ((Integer) second).intValue();
                    ((Long) third).longValue();
                    ((StreamingManager) target).getClass();
                    // A wrong argument type fails with ClassCastException before Unit is returned.
                    return C3.Unit.INSTANCE;
                }
            case 1:
                {
                    Throwable error = (Throwable) first;
                    G3.CoroutineContext context = (G3.CoroutineContext) third;
                    ((b4.d_2) target).d(error);
                    return C3.Unit.INSTANCE;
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
                    C3.Unit unit = (C3.Unit) second;
                    G3.CoroutineContext context = (G3.CoroutineContext) third;
                    ((i4.h) target).b();
                    return C3.Unit.INSTANCE;
                }
        }
    }
}
