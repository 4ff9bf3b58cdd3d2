/*
 * A main-thread dispatcher's hold on the Handler it posts its tasks to, from which
 * RunnableDisposable and DispatchFunction kind 0 take a pending task back. kotlinx.coroutines keeps
 * its own handler-backed dispatcher and that handler internal, so this package holds its own.
 */
package app.coroutines;

import android.os.Handler;

public final class ConnectionHandle {
    public final Handler mainHandler;

    public ConnectionHandle(Handler mainHandler) {
        this.mainHandler = mainHandler;
    }
}
