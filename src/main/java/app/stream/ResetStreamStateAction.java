/*
 * Suspendable action bound to one StreamFragment whose run hides the fragment's connecting overlay
 * through the static StreamFragment.hideConnecting. invoke builds a new instance through create
 * for the given continuation and runs its invokeSuspend with Unit, which returns Unit after that
 * call.
 */
package app.stream;

public final class ResetStreamStateAction extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final StreamFragment this$0;

    public ResetStreamStateAction(StreamFragment this$0, kotlin.coroutines.Continuation $completion) {
        super(2, $completion);
        this.this$0 = this$0;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation $completion) {
        return new ResetStreamStateAction(this.this$0, $completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((ResetStreamStateAction) create(p1, (kotlin.coroutines.Continuation) p2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        kotlin.ResultKt.throwOnFailure($result);
        StreamFragment.hideConnecting(this.this$0);
        return kotlin.Unit.INSTANCE;
    }
}
