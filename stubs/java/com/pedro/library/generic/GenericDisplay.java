/*
 * Stand-in for the streaming library's screen-capture stream (RootEncoder, com.pedro). It is a
 * StreamBase (see there) with a microphone, that takes its video from the screen source it is
 * given.
 */
package com.pedro.library.generic;

import android.content.Context;

import com.pedro.common.ConnectChecker;
import com.pedro.encoder.input.sources.audio.MicrophoneSource;
import com.pedro.encoder.input.sources.video.VideoSource;
import com.pedro.library.base.StreamBase;

public final class GenericDisplay extends StreamBase {
    public GenericDisplay(Context context, ConnectChecker connectChecker, VideoSource screenSource) {
        super(context, connectChecker, screenSource, new MicrophoneSource());
    }

    /** Whether the stream is publishing, as a value. */
    public static Object d(GenericDisplay stream) {
        return stream.isStreaming();
    }
}
