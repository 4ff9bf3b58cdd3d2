/*
 * Listener that SessionConfigCallback attaches to the repeating request only when preview is
 * enabled. Failed frames are logged with their reason, and both events then go on to the base
 * class handlers.
 */
package app.api;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Log;

public final class RepeatingCaptureCallback extends CameraCaptureSession.CaptureCallback {
   public final SimpleCameraStreamer streamer;

   public RepeatingCaptureCallback(SimpleCameraStreamer streamer) {
      this.streamer = streamer;
   }
   @Override
   public final void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(session, "session");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(request, "request");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(result, "result");
      this.streamer.startedCount.get();
      super.onCaptureCompleted(session, request, result);
   }
   @Override
   public final void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(session, "session");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(request, "request");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(failure, "failure");
      // Logging only: a failed frame neither stops the repeating request nor changes streamer
      // state.
      Log.e("SimpleCameraStreamer", "❌ Capture failed: " + failure.getReason());
      super.onCaptureFailed(session, request, failure);
   }
}
