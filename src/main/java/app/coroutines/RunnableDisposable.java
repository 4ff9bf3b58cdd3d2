/*
 * Disposable whose a() cancels a task posted to a connection handle's mainHandler by removing its
 * pending callback.
 */
package app.coroutines;

import kotlinx.coroutines.DisposableHandle;

public final class RunnableDisposable implements DisposableHandle {
    public final ConnectionHandle handler;
    public final Runnable task;

    public RunnableDisposable(ConnectionHandle handler, Runnable task) {
        this.handler = handler;
        this.task = task;
    }

    @Override
    public final void dispose() {
        this.handler.mainHandler.removeCallbacks(this.task);
    }
}
