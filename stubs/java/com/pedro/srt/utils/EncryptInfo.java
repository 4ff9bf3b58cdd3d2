/*
 * Stand-in for the streaming library's SRT encryption settings (RootEncoder, com.pedro): which
 * keys are in use, the cipher, the salt and the key, as the key material message writes them.
 */
package com.pedro.srt.utils;

import com.pedro.srt.srt.packets.control.handshake.extension.CipherType;
import com.pedro.srt.srt.packets.control.handshake.extension.KeyBasedEncryption;

public final class EncryptInfo {
    private final KeyBasedEncryption keyBasedEncryption;
    private final CipherType cipher;
    private final byte[] salt;
    private final byte[] key;

    public EncryptInfo(KeyBasedEncryption keyBasedEncryption, CipherType cipher, byte[] salt, byte[] key) {
        this.keyBasedEncryption = keyBasedEncryption;
        this.cipher = cipher;
        this.salt = salt;
        this.key = key;
    }

    public KeyBasedEncryption getKeyBasedEncryption() {
        return this.keyBasedEncryption;
    }

    public CipherType getCipher() {
        return this.cipher;
    }

    public byte[] getSalt() {
        return this.salt;
    }

    /** Key length in bytes. */
    public int getKeyLength() {
        return this.key.length;
    }

    public byte[] getKey() {
        return this.key;
    }
}
