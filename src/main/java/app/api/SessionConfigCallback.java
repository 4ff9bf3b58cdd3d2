/*
 * Finishes camera setup once the capture session is configured. It stores the session on the
 * streamer, builds the preview request from the builder it was given and starts it as the
 * repeating request. With preview enabled it also keeps that request for later focus restores,
 * attaches RepeatingCaptureCallback and schedules a focus task one second later.
 */
package app.api;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.util.Log;

public final class SessionConfigCallback extends CameraCaptureSession.StateCallback {
   public final CaptureRequest.Builder requestBuilder;
   public final SimpleCameraStreamer streamer;

   public SessionConfigCallback(SimpleCameraStreamer streamer, CaptureRequest.Builder requestBuilder) {
      this.streamer = streamer;
      this.requestBuilder = requestBuilder;
   }

   @Override
   public final void onConfigureFailed(CameraCaptureSession session) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(session, "session");
      // Only logs: the device stays open and captureSession is not set.
      Log.e("SimpleCameraStreamer", "❌ Capture session configuration failed");
   }

   @Override
   public final void onConfigured(CameraCaptureSession session) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(session, "session");
      // The device may have been closed and cleared while configuration ran, and then the new
      // session is ignored.
      if (this.streamer.cameraDevice == null) {
         return;
      }
      this.streamer.captureSession = session;
      try {
         CaptureRequest.Builder requestBuilder = this.requestBuilder;
         kotlin.jvm.internal.Intrinsics.checkNotNull(requestBuilder);
         CaptureRequest previewRequest = requestBuilder.build();
         kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(previewRequest, "build(...)");
         if (this.streamer.previewDisabled.get()) {
            // In this branch previewRequest is not updated and no focus task is posted.
            session.setRepeatingRequest(previewRequest, null, this.streamer.backgroundHandler);
         } else {
            this.streamer.previewRequest = previewRequest;
            session.setRepeatingRequest(
               previewRequest, new RepeatingCaptureCallback(this.streamer), this.streamer.backgroundHandler);
            Handler handler = this.streamer.backgroundHandler;
            if (handler != null) {
               handler.postDelayed(new StreamerTask(this.streamer, 1), 1000L);
            }
         }
      } catch (Exception e) {
         Log.e("SimpleCameraStreamer", "❌ Error starting capture", e);
      }
   }
}
