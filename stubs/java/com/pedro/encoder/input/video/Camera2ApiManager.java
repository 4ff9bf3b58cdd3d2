/*
 * Stand-in for the streaming library's Camera2 session keeper (RootEncoder, com.pedro). The camera
 * itself is a device and is not rebuilt: this class only holds the capture session it is handed and
 * starts the repeating request on it.
 */
package com.pedro.encoder.input.video;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.util.Log;

import kotlin.Unit;

public final class Camera2ApiManager {
    public CameraCaptureSession captureSession;

    /**
     * The session-configured step: keeps the session and repeats the request on it. A camera that
     * refuses the request is logged and the session is not kept.
     */
    public static Object c(Camera2ApiManager manager, CaptureRequest request, CameraCaptureSession session) {
        try {
            session.setRepeatingRequest(request, null, null);
            manager.captureSession = session;
        } catch (CameraAccessException | IllegalStateException e) {
            Log.e("Camera2ApiManager", "Error", e);
        }
        return Unit.INSTANCE;
    }
}
