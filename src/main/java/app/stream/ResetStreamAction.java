/*
 * Suspendable action bound to one StreamFragment that hides the fragment's connecting overlay
 * through the static StreamFragment.hideConnecting. create makes a new instance for each
 * continuation, and invoke runs that copy's invokeSuspend with Unit, returning Unit once the hide
 * call returns.
 */
package app.stream;

public final class ResetStreamAction extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final StreamFragment this$0;

    public ResetStreamAction(StreamFragment this$0, kotlin.coroutines.Continuation $completion) {
        super(2, $completion);
        this.this$0 = this$0;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation $completion) {
        return new ResetStreamAction(this.this$0, $completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((ResetStreamAction) create(p1, (kotlin.coroutines.Continuation) p2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        kotlin.ResultKt.throwOnFailure($result);
        StreamFragment.hideConnecting(this.this$0);
        return kotlin.Unit.INSTANCE;
    }
}
