/*
 * Stand-in for the streaming library's stream base (RootEncoder, com.pedro): a video source, an
 * audio source, a renderer and an RTMP client under one object. Camera, microphone, renderer and
 * encoders are devices and are not rebuilt: preparing sets the sources up and stores the encoder
 * settings, the preview keeps its surface and state, and publishing is the RTMP client's TCP
 * connection (see RtmpClient). The state that callers read (isOnPreview, isStreaming) is kept here.
 */
package com.pedro.library.base;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import com.pedro.common.ConnectChecker;
import com.pedro.encoder.input.sources.audio.AudioSource;
import com.pedro.encoder.input.sources.video.VideoSource;
import com.pedro.library.view.GlStreamInterface;
import com.pedro.rtmp.rtmp.RtmpClient;

import kotlin.Unit;

public abstract class StreamBase {
    protected final Context context;
    private final VideoSource videoSource;
    private final AudioSource audioSource;
    private final GlStreamInterface glInterface;
    private final RtmpClient streamClient;
    private boolean onPreview;
    private int videoBitrate;
    private int iFrameInterval;
    private int audioBitrate;

    protected StreamBase(Context context, ConnectChecker connectChecker, VideoSource videoSource, AudioSource audioSource) {
        this.context = context;
        this.videoSource = videoSource;
        this.audioSource = audioSource;
        this.glInterface = new GlStreamInterface();
        this.streamClient = new RtmpClient(connectChecker);
    }

    /**
     * Sets video up at width x height, bitrate bit/s, fps frames a second, a key frame every
     * iFrameInterval seconds, rotated by rotation degrees. False when there is no video source or
     * it cannot deliver that size.
     */
    public boolean prepareVideo(int width, int height, int bitrate, int fps, int iFrameInterval, int rotation) {
        if (this.videoSource == null || bitrate <= 0 || !this.videoSource.init(width, height, fps, rotation)) {
            return false;
        }
        boolean portrait = rotation == 90 || rotation == 270;
        this.glInterface.setEncoderSize(portrait ? height : width, portrait ? width : height);
        this.videoBitrate = bitrate;
        this.iFrameInterval = iFrameInterval;
        return true;
    }

    /** Sets audio up at sampleRate Hz, mono or stereo, bitrate bit/s. */
    public boolean prepareAudio(int sampleRate, boolean isStereo, int bitrate) {
        if (this.audioSource == null || bitrate <= 0 || !this.audioSource.init(sampleRate, isStereo)) {
            return false;
        }
        this.audioBitrate = bitrate;
        return true;
    }

    /** Starts the preview on a TextureView whose surface is available, at the view's size. */
    public void startPreview(TextureView textureView) {
        SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
        if (surfaceTexture == null) {
            return;
        }
        startPreview(new Surface(surfaceTexture), textureView.getWidth(), textureView.getHeight());
    }

    /** Starts the preview on surface at width x height and starts the video source. */
    public void startPreview(Surface surface, int width, int height) {
        this.glInterface.attachPreview(surface);
        this.glInterface.setPreviewResolution(width, height);
        if (this.videoSource != null && !this.videoSource.isRunning()) {
            this.videoSource.start();
        }
        this.onPreview = this.videoSource != null && this.videoSource.isRunning();
    }

    /** Stops the preview; the video source keeps running while the stream is live. */
    public void stopPreview() {
        this.glInterface.deAttachPreview();
        if (this.videoSource != null && !isStreaming()) {
            this.videoSource.stop();
        }
        this.onPreview = false;
    }

    public boolean isOnPreview() {
        return this.onPreview;
    }

    /** Starts the video source if needed and publishes to url (see RtmpClient). */
    public void startStream(String url) {
        if (this.videoSource != null && !this.videoSource.isRunning()) {
            this.videoSource.start();
        }
        this.streamClient.connect(url);
    }

    /** Closes the publish connection; the video source stops unless the preview still shows it. */
    public void stopStream() {
        this.streamClient.disconnect();
        if (this.videoSource != null && !this.onPreview) {
            this.videoSource.stop();
        }
    }

    public boolean isStreaming() {
        return this.streamClient.isStreaming();
    }

    /** Stops streaming and preview and frees the video source. */
    public void release() {
        if (isStreaming()) {
            stopStream();
        }
        if (this.onPreview) {
            stopPreview();
        }
        if (this.videoSource != null) {
            this.videoSource.release();
        }
    }

    /** Changes the video bit rate while live. */
    public void setVideoBitrateOnFly(int bitrate) {
        this.videoBitrate = bitrate;
    }

    public GlStreamInterface getGlInterface() {
        return this.glInterface;
    }

    public VideoSource getVideoSource() {
        return this.videoSource;
    }

    public AudioSource getAudioSource() {
        return this.audioSource;
    }

    public RtmpClient getStreamClient() {
        return this.streamClient;
    }

    /** The preview-size step: sets the renderer's preview resolution to width x height. */
    public static Object g(StreamBase stream, int width, int height) {
        stream.glInterface.setPreviewResolution(width, height);
        return Unit.INSTANCE;
    }

    /** The preview-start step: starts the preview on surface at width x height. */
    public static Object b(StreamBase stream, Surface surface, int width, int height) {
        stream.startPreview(surface, width, height);
        return Unit.INSTANCE;
    }
}
