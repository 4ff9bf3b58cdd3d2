/*
 * Packs four unrelated callbacks into one class, reading the two captured objects differently for
 * each kind. Kind 0 removes a pending task from a connection handle's mainHandler. Kind 1 passes a
 * camera capture session and request to Camera2ApiManager.c. Kind 2 launches closing work in the
 * pool on a thread factory named cio-tls-closer. Any other kind passes the second object's value
 * to the first object's f.
 */
package app.coroutines;

import R3.l_2;

import a4.B_2;
import a4.y_2;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;

import com.pedro.encoder.input.video.Camera2ApiManager;

import e3.E_2;

import io.ktor.utils.io.m_2;

// One-argument callback whose action is selected by kind.
public final class DispatchFunction implements l_2 {

    public final int kind;

    public final Object first;

    public final Object second;

    public DispatchFunction(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object d(Object obj) {
        // kind is fixed at construction, so an instance always takes the same branch. first and
        // second must have the types that branch casts to, or a ClassCastException is thrown.
        switch (kind) {
            case 0:
                {
                    // The Throwable argument is not used, so the callback is removed
                    // unconditionally.
                    Throwable it = (Throwable) obj;
                    ((ConnectionHandle) this.first).mainHandler.removeCallbacks((M0.e_2) this.second);
                    return C3.l_2.a;
                }
            case 1:
                {
                    CameraCaptureSession session = (CameraCaptureSession) obj;
                    return Camera2ApiManager.c((Camera2ApiManager) this.first, (CaptureRequest) this.second, session);
                }
            case 2:
                {
                    Throwable cause = (Throwable) obj;
                    // A new thread factory is created on every call of this branch.
                    y_2 threadFactory = new y_2("cio-tls-closer");
                    m_2 channel = (m_2) this.second;
                    E_2 pool = (E_2) this.first;
                    B_2.r(pool, threadFactory, new e3.y_2(null, pool, channel), 2);
                    return C3.l_2.a;
                }
            // Every kind other than 0, 1 and 2 lands here, including negative values.
            default:
                {
                    Throwable it = (Throwable) obj;
                    Object value = ((i4.b_2) this.second).b;
                    ((i4.c_2) this.first).f(value);
                    return C3.l_2.a;
                }
        }
    }
}
