/*
 * Suspendable action bound to one StreamFragment whose run hides the fragment's connecting overlay
 * through the static StreamFragment.hideConnecting. invoke builds a new instance through create
 * for the given continuation and runs its invokeSuspend with Unit, which returns Unit after that
 * call.
 */
package app.stream;

public final class ResetStreamStateAction extends suspending.SuspendLambda implements functions.AsyncAction {
    public final StreamFragment this$0;

    public ResetStreamStateAction(StreamFragment this$0, coroutines.Continuation $completion) {
        super(2, $completion);
        this.this$0 = this$0;
    }

    @Override
    public final coroutines.Continuation create(Object value, coroutines.Continuation $completion) {
        return new ResetStreamStateAction(this.this$0, $completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((ResetStreamStateAction) create(p1, (coroutines.Continuation) p2)).invokeSuspend(basics.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        results.FailureChecker.throwOnFailure($result);
        StreamFragment.hideConnecting(this.this$0);
        return basics.Unit.INSTANCE;
    }
}
