/*
 * Stand-in for the streaming library's Camera2 video source (RootEncoder, com.pedro). The camera
 * is a device and is not rebuilt: the source remembers which camera id it is pointed at (the first
 * one the system lists until told otherwise) and the last point focus was asked for.
 */
package com.pedro.encoder.input.sources.video;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.view.MotionEvent;
import android.view.View;

public final class Camera2Source extends VideoSource {
    private String cameraId;
    private float focusX = -1f;
    private float focusY = -1f;

    public Camera2Source(Context context) {
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] ids = manager != null ? manager.getCameraIdList() : new String[0];
            this.cameraId = ids.length > 0 ? ids[0] : "0";
        } catch (CameraAccessException e) {
            this.cameraId = "0";
        }
    }

    /** Points the source at another camera; a running source goes on with the new one. */
    public void openCameraId(String id) {
        this.cameraId = id;
    }

    /**
     * Focuses where event touches view, as a fraction of the view's size. Only a running camera
     * can focus; returns whether it did.
     */
    public boolean tapToFocus(View view, MotionEvent event) {
        if (!isRunning()) {
            return false;
        }
        this.focusX = view.getWidth() > 0 ? event.getX() / view.getWidth() : 0.5f;
        this.focusY = view.getHeight() > 0 ? event.getY() / view.getHeight() : 0.5f;
        return true;
    }
}
