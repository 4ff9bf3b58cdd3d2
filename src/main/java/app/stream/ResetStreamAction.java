/*
 * Suspendable action bound to one StreamFragment that hides the fragment's connecting overlay
 * through the static StreamFragment.hideConnecting. create makes a new instance for each
 * continuation, and invoke runs that copy's invokeSuspend with Unit, returning Unit once the hide
 * call returns.
 */
package app.stream;

public final class ResetStreamAction extends suspending.SuspendLambda implements functions.AsyncAction {
    public final StreamFragment this$0;

    public ResetStreamAction(StreamFragment this$0, coroutines.Continuation $completion) {
        super(2, $completion);
        this.this$0 = this$0;
    }

    @Override
    public final coroutines.Continuation create(Object value, coroutines.Continuation $completion) {
        return new ResetStreamAction(this.this$0, $completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((ResetStreamAction) create(p1, (coroutines.Continuation) p2)).invokeSuspend(basics.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        results.FailureChecker.throwOnFailure($result);
        StreamFragment.hideConnecting(this.this$0);
        return basics.Unit.INSTANCE;
    }
}
