/*
 * Stand-in for the streaming library's SRT stream encapsulation kinds (RootEncoder, com.pedro),
 * with the codes the SRT key material message carries for them.
 */
package com.pedro.srt.srt.packets.control.handshake.extension;

public enum StreamEncapsulationType {
    UNSPECIFIED(0),
    MPEG_TS_UDP(1),
    MPEG_TS_SRT(2);

    private final int value;

    StreamEncapsulationType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
