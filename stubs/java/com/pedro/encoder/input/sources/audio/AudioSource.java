/*
 * Stand-in for the streaming library's audio input (RootEncoder, com.pedro): the source a stream
 * takes its sound from. Devices are not rebuilt here; a source keeps the sample rate and channel
 * layout it was set up with.
 */
package com.pedro.encoder.input.sources.audio;

public abstract class AudioSource {
    protected int sampleRate;
    protected boolean stereo;

    /** Sets the source up for sampleRate Hz, stereo or mono; true when it can deliver that. */
    public boolean init(int sampleRate, boolean isStereo) {
        if (sampleRate <= 0) {
            return false;
        }
        this.sampleRate = sampleRate;
        this.stereo = isStereo;
        return true;
    }
}
