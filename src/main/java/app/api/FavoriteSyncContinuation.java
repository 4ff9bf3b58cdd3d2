/*
 * Resume state for FavoritesRepository.executeWithAuth: on resume it keeps the value in result,
 * sets the top bit of label and re-enters executeWithAuth with null, false and itself.
 */
package app.api;

import kotlin.coroutines.jvm.internal.ContinuationImpl;


import java.io.IOException;

public final class FavoriteSyncContinuation extends ContinuationImpl {
  public Favorite L$0;
  public String L$1;
  public boolean Z$0;
  public Object result;
  public int label;
  public final FavoritesRepository this$0;

  public FavoriteSyncContinuation(
      FavoritesRepository repository,
      ContinuationImpl continuation) {
    super(continuation);
    this.this$0 = repository;
  }

  @Override
  public final Object invokeSuspend(Object value) {
    this.result = value;
    this.label |= Integer.MIN_VALUE;
    // An IOException from executeWithAuth passes straight to the caller.
    return this.this$0.executeWithAuth(null, false, this);
  }
}
