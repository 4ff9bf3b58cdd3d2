/*
 * Routes a two-argument callback by kind. Kind 0 only type-checks a Long and a Double, and kind 1
 * forwards width and height to StreamBase.g. Any other kind is a fold step that counts the
 * emitting coroutine's context elements that match the collector held in target. It returns the
 * running count, or Integer.MIN_VALUE on a mismatch.
 */
package app.api;

import com.pedro.library.base.StreamBase;

import streaming.StreamingManager;


public final class CallbackDispatcher2 implements kotlin.jvm.functions.Function2 {
    public final int kind;
    public final Object target;

    public CallbackDispatcher2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        switch (kind) {
            case 0:
                {
                    ((Long) first).longValue();
                    ((Double) second).doubleValue();
                    ((StreamingManager) target).getClass();
                    return kotlin.Unit.INSTANCE;
                }
            case 1:
                {
                    int width = (Integer) first;
                    int height = (Integer) second;
                    return StreamBase.g((StreamBase) target, width, height);
                }
            default:
                {
                    // Verifies that an emission comes from the collector's own coroutine
                    int acc = (Integer) first;
                    kotlin.coroutines.CoroutineContext.Element element = (kotlin.coroutines.CoroutineContext.Element) second;
                    kotlin.coroutines.CoroutineContext.Key key = element.getKey();
                    // The collector's own element for the same key, looked up through target's
                    // collectContext.
                    kotlin.coroutines.CoroutineContext.Element contextElement = ((kotlinx.coroutines.flow.internal.SafeCollector) target).collectContext.get(key);
                    int result;
                    if (key == kotlinx.coroutines.Job.Key) {
                        kotlinx.coroutines.Job expected = (kotlinx.coroutines.Job) contextElement;
                        kotlinx.coroutines.Job current = (kotlinx.coroutines.Job) element;
                        // Walks up from the emitter's job, following each ScopeCoroutine's ChildHandle to
                        // its parent, until it reaches the expected job, a job of another type, or
                        // null.
                        while (true) {
                            kotlinx.coroutines.Job nextParent = null;
                            if (current == null) {
                                current = null;
                                break;
                            }
                            if (current == expected || !(current instanceof kotlinx.coroutines.internal.ScopeCoroutine)) {
                                break;
                            }
                            kotlinx.coroutines.internal.ScopeCoroutine scoped = (kotlinx.coroutines.internal.ScopeCoroutine) current;
                            kotlinx.coroutines.ChildHandle handle = scoped.getParentHandle$kotlinx_coroutines_core();
                            if (handle != null) {
                                nextParent = handle.getParent();
                            }
                            current = nextParent;
                        }
                        // Example: an emitter whose job chain never reaches expected leaves
                        // current as some other job or null, and the check throws.
                        if (current != expected) {
                            throw new IllegalStateException(("Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of "
                                    + current + ", expected child of " + expected
                                    + ".\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'")
                                    .toString());
                        }
                        // A null expected job is not counted, so acc stays unchanged.
                        result = expected != null ? acc + 1 : acc;
                    } else {
                        // For every other key the element must be the very same object. For
                        // example, acc 2 with identical elements gives 3, and any mismatch gives
                        // Integer.MIN_VALUE.
                        result = element != contextElement ? Integer.MIN_VALUE : acc + 1;
                    }
                    return result;
                }
        }
    }
}
