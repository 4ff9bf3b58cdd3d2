/*
 * Stand-in for the streaming library's audio-only stream (RootEncoder, com.pedro). It is a
 * StreamBase (see there) with a microphone and without a video source: it has no preview.
 */
package com.pedro.library.generic;

import android.content.Context;

import com.pedro.common.ConnectChecker;
import com.pedro.encoder.input.sources.audio.MicrophoneSource;
import com.pedro.library.base.StreamBase;

public final class GenericOnlyAudio extends StreamBase {
    public GenericOnlyAudio(Context context, ConnectChecker connectChecker) {
        super(context, connectChecker, null, new MicrophoneSource());
    }

    /** Whether the stream is publishing, as a value. */
    public static Object c(GenericOnlyAudio stream) {
        return stream.isStreaming();
    }
}
