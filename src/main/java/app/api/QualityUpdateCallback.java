/*
 * Capture listener that only logs the reason for each failed capture; completed captures get the
 * base class defaults, so streamer state is never changed here.
 */
package app.api;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.util.Log;

public final class QualityUpdateCallback extends CameraCaptureSession.CaptureCallback {
   @Override
   public final void onCaptureFailed(CameraCaptureSession s, CaptureRequest req, CaptureFailure failure) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(s, "s");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(req, "req");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(failure, "failure");
      Log.e("SimpleCameraStreamer", "❌ Repeating capture failed after quality update: " + failure.getReason());
   }
}
