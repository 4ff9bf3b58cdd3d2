/*
 * Stand-in for the streaming library's Camera2 stream (RootEncoder, com.pedro). It is a StreamBase
 * (see there) with a microphone, that takes its video from the device camera (Camera2Source).
 */
package com.pedro.library.generic;

import android.content.Context;

import com.pedro.common.ConnectChecker;
import com.pedro.encoder.input.sources.audio.MicrophoneSource;
import com.pedro.encoder.input.sources.video.Camera2Source;
import com.pedro.library.base.StreamBase;

public final class GenericCamera2 extends StreamBase {
    public GenericCamera2(Context context, ConnectChecker connectChecker) {
        super(context, connectChecker, new Camera2Source(context), new MicrophoneSource());
    }

    /** Whether the stream is publishing, as a value. */
    public static Object e(GenericCamera2 stream) {
        return stream.isStreaming();
    }
}
