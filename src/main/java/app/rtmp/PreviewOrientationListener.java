/*
 * Reacts to device orientation changes for an RTMP publisher. While the publisher is active, it
 * asks the publisher to apply the new orientation. While the publisher is only previewing, it
 * compares the current portrait state with the recorded one. If they differ, it clears the
 * recorded quality, orientation and rotation, so the next configuration starts from nothing.
 */
package app.rtmp;

import android.content.Context;
import android.view.OrientationEventListener;

import com.pedro.encoder.input.video.CameraHelper;

public final class PreviewOrientationListener extends OrientationEventListener {
    public final RtmpStreamPublisher controller;

    public PreviewOrientationListener(RtmpStreamPublisher varController, Context context) {
        super(context, android.hardware.SensorManager.SENSOR_DELAY_NORMAL);
        controller = varController;
    }

    @Override
    public final void onOrientationChanged(int degrees) {
        // OrientationEventListener reports -1 when no orientation can be determined, for example
        // when the device lies flat, so such events are ignored.
        if (degrees == -1) {
            return;
        }
        RtmpStreamPublisher publisher = controller;
        if (publisher.isActive) {
            publisher.requestOrientation();
            return;
        }
        // Without a running preview there is no recorded setup to invalidate.
        if (!publisher.stream.isOnPreview()) {
            return;
        }
        boolean portrait = CameraHelper.isPortrait(publisher.context);
        Boolean rotated = publisher.activeRotated;
        // The device turned since the preview was configured: forget the active setup.
        if (rotated != null && !rotated.equals(portrait)) {
            publisher.activeQuality = null;
            publisher.activeOrientation = -1;
            publisher.activeRotated = null;
        }
    }
}
