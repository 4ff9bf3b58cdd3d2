/*
 * Coroutine body whose single action is StreamFragment.hideConnecting on the held fragment,
 * finishing without suspending. create makes a new instance for every continuation, and invoke
 * creates and runs it in one step.
 */
package app.stream;

public final class RefreshUiCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final StreamFragment this$0;

    public RefreshUiCoroutine(StreamFragment streamFragment, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.this$0 = streamFragment;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new RefreshUiCoroutine(this.this$0, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((RefreshUiCoroutine)create((kotlinx.coroutines.CoroutineScope)obj, (kotlin.coroutines.Continuation)obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.ResultKt.throwOnFailure(obj);
        StreamFragment.hideConnecting(this.this$0);
        return kotlin.Unit.INSTANCE;
    }
}
