/*
 * Suspendable action bound to one StreamFragment that shows the fragment's connecting overlay with
 * the saving-location title and the please-wait hint. invoke passes its continuation to create,
 * which builds a new instance for the same fragment, and runs that instance's invokeSuspend with
 * Unit. That method always returns Unit.
 */
package app.stream;

import com.solvorio.R;

public final class ShowSavingLocationAction extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final StreamFragment this$0;

    public ShowSavingLocationAction(StreamFragment this$0, kotlin.coroutines.Continuation $completion) {
        super(2, $completion);
        this.this$0 = this$0;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation $completion) {
        return new ShowSavingLocationAction(this.this$0, $completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((ShowSavingLocationAction) create(p1, (kotlin.coroutines.Continuation) p2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        kotlin.ResultKt.throwOnFailure($result);
        this.this$0.showConnecting(this.this$0.getString(R.string.stream_preparing_saving_location), this.this$0.getString(R.string.stream_preparing_please_wait));
        return kotlin.Unit.INSTANCE;
    }
}
