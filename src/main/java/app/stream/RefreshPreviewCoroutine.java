/*
 * Coroutine body that only calls StreamFragment.hideConnecting on the captured fragment and then
 * returns without suspending. Each continuation gets its own instance from create, and invoke
 * creates one and runs it immediately.
 */
package app.stream;

public final class RefreshPreviewCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final StreamFragment this$0;

    public RefreshPreviewCoroutine(StreamFragment streamFragment, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.this$0 = streamFragment;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new RefreshPreviewCoroutine(this.this$0, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((RefreshPreviewCoroutine)create((kotlinx.coroutines.CoroutineScope)obj, (kotlin.coroutines.Continuation)obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.ResultKt.throwOnFailure(obj);
        StreamFragment.hideConnecting(this.this$0);
        return kotlin.Unit.INSTANCE;
    }
}
