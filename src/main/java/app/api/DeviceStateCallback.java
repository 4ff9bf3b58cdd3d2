/*
 * Tracks the camera device lifecycle for SimpleCameraStreamer. onOpened publishes the device and
 * asks the streamer to build its capture session. Disconnect and error close the device, clear
 * every camera field, stop streaming and stop the background thread.
 */
package app.api;

import android.hardware.camera2.CameraDevice;
import android.media.ImageReader;
import android.util.Log;

public final class DeviceStateCallback extends CameraDevice.StateCallback {
   public final SimpleCameraStreamer streamer;
   public DeviceStateCallback(SimpleCameraStreamer streamer) {
      this.streamer = streamer;
   }

   @Override
   public final void onDisconnected(CameraDevice camera) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(camera, "camera");
      camera.close();
      this.streamer.cameraDevice = null;
      this.streamer.captureSession = null;
      this.streamer.previewRequest = null;
      // The reader is closed before its field is cleared; clearing these fields is what makes
      // later focus tasks and session callbacks return early.
      if (this.streamer.imageReader != null) {
         this.streamer.imageReader.close();
      }
      this.streamer.imageReader = null;
      this.streamer.streaming.set(false);
      this.streamer.stopBackgroundThread();
   }
   @Override
   public final void onError(CameraDevice camera, int error) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(camera, "camera");
      camera.close();
      this.streamer.cameraDevice = null;
      this.streamer.captureSession = null;
      this.streamer.previewRequest = null;
      if (this.streamer.imageReader != null) {
         this.streamer.imageReader.close();
      }

      this.streamer.imageReader = null;
      this.streamer.streaming.set(false);
      this.streamer.stopBackgroundThread();
      // Same teardown as onDisconnected, followed by logging the error code.
      Log.e("SimpleCameraStreamer", "❌ Camera error: " + error );
   }
   @Override
   public final void onOpened(CameraDevice camera) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(camera, "camera");
      this.streamer.cameraDevice = camera;
      this.streamer.createCaptureSession();
   }
}
