/*
 * Stand-in for the streaming library's video input (RootEncoder, com.pedro): the source a stream
 * takes its frames from. Devices are not rebuilt here; a source keeps the size, frame rate and
 * rotation it was set up with and whether it is running.
 */
package com.pedro.encoder.input.sources.video;

public abstract class VideoSource {
    protected int width;
    protected int height;
    protected int fps;
    protected int rotation;
    private boolean created;
    private boolean running;

    /** Sets the source up for frames of width x height at fps; true when it can deliver them. */
    public boolean init(int width, int height, int fps, int rotation) {
        this.created = width > 0 && height > 0 && fps > 0;
        if (this.created) {
            this.width = width;
            this.height = height;
            this.fps = fps;
            this.rotation = rotation;
        }
        return this.created;
    }

    /** Starts delivering frames; a source that was never set up stays stopped. */
    public void start() {
        this.running = this.created;
    }

    public void stop() {
        this.running = false;
    }

    public void release() {
        stop();
        this.created = false;
    }

    public boolean isRunning() {
        return this.running;
    }
}
