/*
 * Resumes ApiService.createShareLink: it stores the resumed value, sets label's top bit, and
 * re-enters createShareLink passing itself, with null and false for the other arguments.
 */
package app.api;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final ApiService service;

    public SuspendContinuation(ApiService service, ContinuationImpl continuation) {
        super(continuation);
        this.service = service;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= -2147483648;
        return this.service.createShareLink(null, null, null, null, false, null, this);
    }
}
