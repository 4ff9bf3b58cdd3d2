/*
 * After StreamerTask's one-shot focus capture finishes, whether it succeeds or fails, puts the
 * saved preview request back as the session's repeating request on the streamer's background
 * handler.
 */
package app.api;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Log;

public final class FocusRestoreCallback extends CameraCaptureSession.CaptureCallback {
   /**
    * The preview request that was repeating before the focus capture.
    */
   public final CaptureRequest request;
   public final SimpleCameraStreamer streamer;
   public FocusRestoreCallback(CaptureRequest request, SimpleCameraStreamer streamer) {
      this.request = request;
      this.streamer = streamer;
   }

   @Override
   public final void onCaptureCompleted(CameraCaptureSession s, CaptureRequest req, TotalCaptureResult result) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(s, "s");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(req, "req");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(result, "result");
      try {
         // Restored with no callback, so frames after a focus no longer reach
         // RepeatingCaptureCallback; any exception, such as from a closed session, is ignored.
         s.setRepeatingRequest(this.request, null, this.streamer.backgroundHandler);
      } catch (Exception ignore) {
      }
   }

   @Override
   public final void onCaptureFailed(CameraCaptureSession s, CaptureRequest req, CaptureFailure failure) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(s, "s");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(req, "req");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(failure, "failure");
      try {
         s.setRepeatingRequest(this.request, null, this.streamer.backgroundHandler);
      } catch (Exception ignore) {
      }
      Log.w("SimpleCameraStreamer", "📷 Tap focus failed: " + failure.getReason() + ", restored repeating request");
   }
}
