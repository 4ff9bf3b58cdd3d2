/*
 * Coroutine body whose only effect is the static StreamFragment.hideConnecting call on the
 * captured fragment, and it never suspends. create gives each continuation its own instance
 * holding the same fragment, and invoke creates and runs one in a single step.
 */
package app.stream;

public final class RefreshStatusCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final StreamFragment this$0;

    public RefreshStatusCoroutine(StreamFragment streamFragment, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.this$0 = streamFragment;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new RefreshStatusCoroutine(this.this$0, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((RefreshStatusCoroutine)create((kotlinx.coroutines.CoroutineScope)obj, (kotlin.coroutines.Continuation)obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.ResultKt.throwOnFailure(obj);
        StreamFragment.hideConnecting(this.this$0);
        return kotlin.Unit.INSTANCE;
    }
}
