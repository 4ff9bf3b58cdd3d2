/*
 * Continuation state for RtmpStreamPublisher.stopStream. On resume it stores the result, sets the
 * sign bit of label and re-enters stopStream with itself as the continuation.
 */
package app.rtmp;

public final class PublisherStopContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public int label;
    public final RtmpStreamPublisher controller;

    public PublisherStopContinuation(RtmpStreamPublisher varController, kotlin.coroutines.jvm.internal.ContinuationImpl varCompletion) {
        super(varCompletion);
        controller = varController;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        label |= Integer.MIN_VALUE;
        return controller.stopStream(null, false, this);
    }
}
