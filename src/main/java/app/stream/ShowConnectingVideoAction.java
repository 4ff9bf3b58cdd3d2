/*
 * Suspendable action bound to one StreamFragment that shows the fragment's connecting overlay with
 * the connecting-video title and hint. Each invoke goes through create to build a fresh instance
 * that carries the new continuation. It then runs invokeSuspend with Unit, which resolves both
 * strings from the fragment's resources and returns Unit.
 */
package app.stream;

import com.solvorio.R;

public final class ShowConnectingVideoAction extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final StreamFragment this$0;

    public ShowConnectingVideoAction(StreamFragment this$0, kotlin.coroutines.Continuation $completion) {
        super(2, $completion);
        this.this$0 = this$0;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation $completion) {
        return new ShowConnectingVideoAction(this.this$0, $completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((ShowConnectingVideoAction) create(p1, (kotlin.coroutines.Continuation) p2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        kotlin.ResultKt.throwOnFailure($result);
        this.this$0.showConnecting(this.this$0.getString(R.string.stream_preparing_connecting_video), this.this$0.getString(R.string.stream_preparing_connecting_video_hint));
        return kotlin.Unit.INSTANCE;
    }
}
