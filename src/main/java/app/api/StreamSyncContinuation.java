/*
 * Resume state for LocationWaitFlow.awaitResult: on resume it keeps the value in result, sets the top
 * bit of label and re-enters awaitResult with null, 0L, 0L and itself.
 */
package app.api;

import kotlin.coroutines.jvm.internal.ContinuationImpl;


public final class StreamSyncContinuation extends ContinuationImpl {
  public LocationProvider L$0;
  public long I$0;
  public Object result;
  public int label;
  public final LocationWaitFlow this$0;

  public StreamSyncContinuation(LocationWaitFlow tinter, ContinuationImpl continuation) {
    super(continuation);
    this.this$0 = tinter;
  }

  @Override
  public final Object invokeSuspend(Object value) {
    this.result = value;
    this.label |= Integer.MIN_VALUE;
    return this.this$0.awaitResult(null, 0L, 0L, this);
  }
}
