/*
 * Continuation for StreamFragment.stopStream that keeps its state between suspensions in Z$0, Z$1,
 * L$0 and label. invokeSuspend stores the result, sets the top bit of label and re-enters
 * stopStream(false, false, this).
 */
package app.stream;

public final class StopStreamContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public boolean Z$0;
    public boolean Z$1;
    public Object L$0;
    public int label;
    public final StreamFragment this$0;

    public StopStreamContinuation(StreamFragment streamFragment, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = streamFragment;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.L$0 = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.stopStream(false, false, this);
    }
}
