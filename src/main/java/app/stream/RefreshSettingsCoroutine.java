/*
 * Coroutine body that does nothing but call the static StreamFragment.hideConnecting for its
 * fragment, completing in one pass with no suspension. create makes a fresh instance per
 * continuation, and invoke builds one and runs its body at once.
 */
package app.stream;

public final class RefreshSettingsCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final StreamFragment this$0;

    public RefreshSettingsCoroutine(StreamFragment streamFragment, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.this$0 = streamFragment;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new RefreshSettingsCoroutine(this.this$0, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((RefreshSettingsCoroutine)create((kotlinx.coroutines.CoroutineScope)obj, (kotlin.coroutines.Continuation)obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.ResultKt.throwOnFailure(obj);
        StreamFragment.hideConnecting(this.this$0);
        return kotlin.Unit.INSTANCE;
    }
}
