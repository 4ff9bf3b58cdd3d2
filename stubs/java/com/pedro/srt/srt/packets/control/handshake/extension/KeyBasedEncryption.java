/*
 * Stand-in for the streaming library's SRT key selection (RootEncoder, com.pedro): which of the
 * even and odd keys the key material message carries, with its SRT code.
 */
package com.pedro.srt.srt.packets.control.handshake.extension;

public enum KeyBasedEncryption {
    NONE(0),
    EVEN_KEY(1),
    ODD_KEY(2),
    BOTH_KEYS(3);

    private final int value;

    KeyBasedEncryption(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
