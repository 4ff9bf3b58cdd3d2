/*
 * Suspendable action bound to one StreamFragment that switches the fragment's connecting overlay
 * to the preparing-location title and hint. invoke passes its continuation to create, which builds
 * a fresh instance for the same fragment. It then runs that instance's invokeSuspend with Unit, so
 * the fragment reference is the only state the copies share.
 */
package app.stream;

import com.solvorio.R;

public final class ShowPreparingLocationAction extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final StreamFragment this$0;

    public ShowPreparingLocationAction(StreamFragment this$0, kotlin.coroutines.Continuation $completion) {
        super(2, $completion);
        this.this$0 = this$0;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation $completion) {
        return new ShowPreparingLocationAction(this.this$0, $completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((ShowPreparingLocationAction) create(p1, (kotlin.coroutines.Continuation) p2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        kotlin.ResultKt.throwOnFailure($result);
        this.this$0.showConnecting(this.this$0.getString(R.string.stream_preparing_location), this.this$0.getString(R.string.stream_preparing_location_hint));
        return kotlin.Unit.INSTANCE;
    }
}
