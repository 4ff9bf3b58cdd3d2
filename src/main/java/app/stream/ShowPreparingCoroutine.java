/*
 * Coroutine body that shows the fragment's connecting state, with stream_preparing_internet as the
 * title and stream_preparing_please_wait as the subtitle, then finishes without suspending. create
 * and invoke follow the same pattern as the other StreamFragment coroutines: a fresh instance per
 * continuation, run at once.
 */
package app.stream;

import com.solvorio.R;

public final class ShowPreparingCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final StreamFragment this$0;

    public ShowPreparingCoroutine(StreamFragment streamFragment, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.this$0 = streamFragment;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new ShowPreparingCoroutine(this.this$0, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ShowPreparingCoroutine)create((kotlinx.coroutines.CoroutineScope)obj, (kotlin.coroutines.Continuation)obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.ResultKt.throwOnFailure(obj);
        StreamFragment streamFragment = this.this$0;
        // getString goes through the fragment's context, so running this after the fragment
        // detaches throws IllegalStateException.
        String string = streamFragment.getString(R.string.stream_preparing_internet);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        streamFragment.showConnecting(string, this.this$0.getString(R.string.stream_preparing_please_wait));
        return kotlin.Unit.INSTANCE;
    }
}
