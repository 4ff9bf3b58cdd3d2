/*
 * Stand-in for the streaming library's SRT cipher kinds (RootEncoder, com.pedro), with the codes
 * the SRT key material message carries for them.
 */
package com.pedro.srt.srt.packets.control.handshake.extension;

public enum CipherType {
    NONE(0),
    GCM(4);

    private final int value;

    CipherType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
