/*
 * Stand-in for the streaming library's microphone source (RootEncoder, com.pedro). The microphone
 * is a device and is not rebuilt: the source keeps whether it is muted (a muted microphone sends
 * silence).
 */
package com.pedro.encoder.input.sources.audio;

public final class MicrophoneSource extends AudioSource {
    private boolean muted;

    public void mute() {
        this.muted = true;
    }

    public void unMute() {
        this.muted = false;
    }

    public boolean isMuted() {
        return this.muted;
    }
}
