/*
 * Stand-in for the streaming library's legacy-camera stream (RootEncoder, com.pedro). It is a
 * StreamBase (see there) with a microphone, that takes its video from the camera source it is
 * given.
 */
package com.pedro.library.generic;

import android.content.Context;

import com.pedro.common.ConnectChecker;
import com.pedro.encoder.input.sources.audio.MicrophoneSource;
import com.pedro.encoder.input.sources.video.VideoSource;
import com.pedro.library.base.StreamBase;

public final class GenericCamera1 extends StreamBase {
    public GenericCamera1(Context context, ConnectChecker connectChecker, VideoSource cameraSource) {
        super(context, connectChecker, cameraSource, new MicrophoneSource());
    }

    /** Whether the stream is publishing, as a value. */
    public static Object e(GenericCamera1 stream) {
        return stream.isStreaming();
    }
}
