/*
 * Passes a String result to a waiting continuation, but only while continuation.isActive();
 * otherwise the value is dropped. Unit is always returned.
 */
package app.api;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CancellableContinuation;

public final class ResultForwarder implements Function1 {
    public final CancellableContinuation continuation;

    public ResultForwarder(CancellableContinuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public final Object invoke(Object value) {
        String result = (String) value;
        CancellableContinuation continuation = this.continuation;
        if (continuation.isActive()) {
            continuation.resumeWith(result);
        }
        return Unit.INSTANCE;
    }
}
