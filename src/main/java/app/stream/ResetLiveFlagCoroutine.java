/*
 * Coroutine body that clears StreamFragment.previewActive and finishes without suspending. create
 * copies the fragment reference into a fresh instance for each continuation, and invoke builds
 * that instance and runs its body at once.
 */
package app.stream;

public final class ResetLiveFlagCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final StreamFragment this$0;

    public ResetLiveFlagCoroutine(StreamFragment streamFragment, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.this$0 = streamFragment;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new ResetLiveFlagCoroutine(this.this$0, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ResetLiveFlagCoroutine)create((kotlinx.coroutines.CoroutineScope)obj, (kotlin.coroutines.Continuation)obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.ResultKt.throwOnFailure(obj);
        this.this$0.previewActive = false;
        return kotlin.Unit.INSTANCE;
    }
}
