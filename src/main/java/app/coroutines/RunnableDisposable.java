/*
 * Disposable whose a() cancels a task posted to a connection handle's mainHandler by removing its
 * pending callback.
 */
package app.coroutines;

import a4.A0_2;
import a4.M_2;

public final class RunnableDisposable implements M_2 {
    public final ConnectionHandle handler;
    public final A0_2 task;

    public RunnableDisposable(ConnectionHandle handler, A0_2 task) {
        this.handler = handler;
        this.task = task;
    }

    @Override
    public final void a() {
        this.handler.mainHandler.removeCallbacks(this.task);
    }
}
