/*
 * Runnable posted to the streamer's handler that either delegates to runScheduledTask (kind 0) or
 * performs a tap-to-focus capture (any other kind). The focus path reads the streamer's live
 * camera fields and quietly stops when any of them is null. It sends one capture request to the
 * ImageReader surface and relies on FocusRestoreCallback to put the saved preview request back as
 * the repeating request. SessionConfigCallback posts kind 1 one second after preview starts.
 */
package app.api;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.ImageReader;
import android.util.Log;
import android.view.Surface;

public final class StreamerTask implements Runnable {
   /**
    * Selects the branch in run: 0 runs the scheduled task, any other value runs focus.
    */
   public final int kind;
   public final SimpleCameraStreamer streamer;
   public StreamerTask(SimpleCameraStreamer streamer, int kind) {
      this.kind = kind;
      this.streamer = streamer;
   }
   @Override
   public final void run() {
      switch (kind) {
         case 0:
            streamer.runScheduledTask();
            return;
         default:
            // Trigger a one-shot autofocus capture, then restore the preview request
            CameraCaptureSession session = streamer.captureSession;
            // Each nested check returns silently when a field has been cleared, for example by
            // DeviceStateCallback after a disconnect, so a task posted earlier never touches a
            // closed camera.
            if (session != null) {
               CaptureRequest previewReq = streamer.previewRequest;
               if (previewReq != null) {
                  CameraDevice camera = streamer.cameraDevice;
                  if (camera != null) {
                     String cameraId = streamer.cameraId;
                     if (cameraId != null) {
                        ImageReader reader = streamer.imageReader;
                        if (reader != null) {
                           Surface surface = reader.getSurface();
                           if (surface != null) {
                              Object systemService = streamer.service.getSystemService("camera");
                              CameraManager cm = systemService instanceof CameraManager ? (CameraManager) systemService : null;
                              if (cm != null) {
                                 CameraCharacteristics characteristics;
                                 try {
                                    characteristics = cm.getCameraCharacteristics(cameraId);
                                 } catch (Exception e) {
                                    return;
                                 }

                                 kotlin.jvm.internal.Intrinsics.checkNotNull(characteristics);
                                 int[] afModes = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
                                 // Cameras that report no AF mode list skip the capture entirely.
                                 if (afModes != null && kotlin.collections.ArraysKt.contains(afModes, 1)) {
                                    try {
                                       CaptureRequest.Builder builder = camera.createCaptureRequest(1);
                                       builder.addTarget(surface);
                                       builder.set(CaptureRequest.CONTROL_AE_MODE, 1);
                                       builder.set(CaptureRequest.CONTROL_AF_MODE, 1);
                                       builder.set(CaptureRequest.CONTROL_AF_TRIGGER, 1);
                                       // jpegQuality is narrowed to a byte because the
                                       // JPEG_QUALITY key takes a Byte.
                                       builder.set(CaptureRequest.JPEG_QUALITY, Byte.valueOf((byte) streamer.jpegQuality));
                                       // Both callbacks run on backgroundHandler, and previewReq
                                       // is read before the capture so the callback restores
                                       // exactly that request.
                                       session.capture(builder.build(), new FocusRestoreCallback(previewReq, streamer), streamer.backgroundHandler);
                                    } catch (Exception e) {
                                       Log.e("SimpleCameraStreamer", "❌ Tap focus error", e);
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
            return;
      }
   }
}
