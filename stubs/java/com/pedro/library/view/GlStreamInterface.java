/*
 * Stand-in for the streaming library's OpenGL renderer (RootEncoder, com.pedro). Rendering is not
 * rebuilt: the interface keeps the preview surface it draws on, the preview size, the encoder
 * size, whether the picture is drawn upright (portrait) and whether it is running (it runs while a
 * preview surface is attached).
 */
package com.pedro.library.view;

import android.view.Surface;

public final class GlStreamInterface {
    private Surface previewSurface;
    private int previewWidth;
    private int previewHeight;
    private int encoderWidth;
    private int encoderHeight;
    private boolean portrait;

    /** Size the frames are drawn at on the preview surface. */
    public void setPreviewResolution(int width, int height) {
        this.previewWidth = width;
        this.previewHeight = height;
    }

    /** Size the frames are drawn at for the encoder. */
    public void setEncoderSize(int width, int height) {
        this.encoderWidth = width;
        this.encoderHeight = height;
    }

    /** Whether the picture is drawn for a device held upright. */
    public void setIsPortrait(boolean isPortrait) {
        this.portrait = isPortrait;
    }

    public void attachPreview(Surface surface) {
        this.previewSurface = surface;
    }

    public void deAttachPreview() {
        this.previewSurface = null;
    }

    public boolean isRunning() {
        return this.previewSurface != null;
    }

    /** Whether the renderer is running, as a value. */
    public static Object e(GlStreamInterface glInterface) {
        return glInterface.isRunning();
    }
}
