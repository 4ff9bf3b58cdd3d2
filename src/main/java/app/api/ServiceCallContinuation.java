/*
 * Continuation for ApiService.getShareLinkForDevice that keeps the last resumed value and a bit
 * field.
 */
package app.api;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ServiceCallContinuation extends ContinuationImpl {
    public int stateBits;
    public final ApiService owner;
    public Object result;

    public ServiceCallContinuation(ApiService apiService, ContinuationImpl completion) {
        super(completion);
        this.owner = apiService;
    }

    // Stores the resumed value, flags the resumption and re-enters the suspended call.
    @Override
    public final Object invokeSuspend(Object o) {
        this.result = o;
        // OR with Integer.MIN_VALUE sets only the sign bit, so a stateBits of 2 becomes 0x80000002
        // and the lower bits are kept.
        this.stateBits |= Integer.MIN_VALUE;
        return this.owner.getShareLinkForDevice(null, this);
    }
}
