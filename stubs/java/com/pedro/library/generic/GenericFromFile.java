/*
 * Stand-in for the streaming library's stream from a media file (RootEncoder, com.pedro). It is a
 * StreamBase (see there) with a microphone, that takes its video from the file source it is given.
 */
package com.pedro.library.generic;

import android.content.Context;

import com.pedro.common.ConnectChecker;
import com.pedro.encoder.input.sources.audio.MicrophoneSource;
import com.pedro.encoder.input.sources.video.VideoSource;
import com.pedro.library.base.StreamBase;

public final class GenericFromFile extends StreamBase {
    public GenericFromFile(Context context, ConnectChecker connectChecker, VideoSource fileSource) {
        super(context, connectChecker, fileSource, new MicrophoneSource());
    }

    /** Whether the stream is publishing, as a value. */
    public static Object m(GenericFromFile stream) {
        return stream.isStreaming();
    }
}
