/*
 * Packs four unrelated callbacks into one class, reading the two captured objects differently for
 * each kind. Kind 0 removes a pending task from a connection handle's mainHandler. Kind 1 passes a
 * camera capture session and request to Camera2ApiManager.c. Kind 2 launches a coroutine named
 * cio-tls-closer in the first object's scope that closes the second, a channel. Any other kind
 * unlocks the first object, a Mutex, for the second, its owner.
 */
package app.coroutines;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;

import com.pedro.encoder.input.video.Camera2ApiManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineName;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.channels.SendChannel;
import kotlinx.coroutines.sync.Mutex;

// One-argument callback whose action is selected by kind.
public final class DispatchFunction implements Function1 {

    public final int kind;

    public final Object first;

    public final Object second;

    public DispatchFunction(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(Object obj) {
        // kind is fixed at construction, so an instance always takes the same branch. first and
        // second must have the types that branch casts to, or a ClassCastException is thrown.
        switch (kind) {
            case 0:
                {
                    // The Throwable argument is not used, so the callback is removed
                    // unconditionally.
                    Throwable it = (Throwable) obj;
                    ((ConnectionHandle) this.first).mainHandler.removeCallbacks((Runnable) this.second);
                    return Unit.INSTANCE;
                }
            case 1:
                {
                    CameraCaptureSession session = (CameraCaptureSession) obj;
                    return Camera2ApiManager.c((Camera2ApiManager) this.first, (CaptureRequest) this.second, session);
                }
            case 2:
                {
                    Throwable cause = (Throwable) obj;
                    // A new coroutine name is made on every call of this branch.
                    CoroutineName name = new CoroutineName("cio-tls-closer");
                    SendChannel channel = (SendChannel) this.second;
                    CoroutineScope pool = (CoroutineScope) this.first;
                    BuildersKt.launch(pool, name, CoroutineStart.DEFAULT, (scope, continuation) -> {
                        channel.close(null);
                        return Unit.INSTANCE;
                    });
                    return Unit.INSTANCE;
                }
            // Every kind other than 0, 1 and 2 lands here, including negative values.
            default:
                {
                    Throwable it = (Throwable) obj;
                    Object value = this.second;
                    ((Mutex) this.first).unlock(value);
                    return Unit.INSTANCE;
                }
        }
    }
}
