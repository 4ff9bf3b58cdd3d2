/*
 * Holds the state of a suspended owner.fetchStreamUrl call. On resume it stores the result and
 * calls fetchStreamUrl again with null and this object, keeping label for that call.
 */
package app.api;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StreamSuspendContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final ApiService owner;

    public StreamSuspendContinuation(ApiService owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sign bit marks the continuation as resumed
        label |= 0x80000000;
        return owner.fetchStreamUrl(null, this);
    }
}
