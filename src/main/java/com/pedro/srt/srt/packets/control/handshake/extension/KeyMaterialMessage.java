/*
 * Serializes an encryption setup into a byte array: three fixed leading bytes, single-byte fields
 * from EncryptInfo and the stream encapsulation, zero-filled reserved fields, two length counts,
 * and then the raw salt and key bytes. Each call to getData builds a fresh array from the two
 * final fields.
 */
package com.pedro.srt.srt.packets.control.handshake.extension;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.pedro.common.ExtensionsKt;
import com.pedro.srt.utils.EncryptInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class KeyMaterialMessage {
    private final EncryptInfo encryptInfo;
    private final StreamEncapsulationType streamEncapsulation;

    public KeyMaterialMessage(EncryptInfo encryptInfo, StreamEncapsulationType streamEncapsulation) {
        Intrinsics.checkNotNullParameter(encryptInfo, "encryptInfo");
        Intrinsics.checkNotNullParameter(streamEncapsulation, "streamEncapsulation");
        this.encryptInfo = encryptInfo;
        this.streamEncapsulation = streamEncapsulation;
    }

    public final byte[] getData() throws IOException {
        ByteArrayOutputStream km = new ByteArrayOutputStream();
        km.write(18);
        km.write(32);
        km.write(41);
        // ByteArrayOutputStream.write(int) keeps only the low 8 bits, so each getValue() result is
        // written as a single byte.
        km.write(this.encryptInfo.getKeyBasedEncryption().getValue());
        ExtensionsKt.writeUInt32(km, 0);
        km.write(this.encryptInfo.getCipher().getValue());
        // This byte is 1 only for GCM and 0 for every other cipher.
        km.write(this.encryptInfo.getCipher() == CipherType.GCM ? 1 : 0);
        km.write(this.streamEncapsulation.getValue());
        km.write(0);
        ExtensionsKt.writeUInt16(km, 0);
        // Both lengths are written divided by 4 with integer division. For example, a 16-byte salt
        // writes 4, and a key length of 32 writes 8.
        km.write(this.encryptInfo.getSalt().length / 4);
        km.write(this.encryptInfo.getKeyLength() / 4);
        km.write(this.encryptInfo.getSalt());
        km.write(this.encryptInfo.getKey());
        byte[] byteArray = km.toByteArray();
        Intrinsics.checkNotNullExpressionValue(byteArray, "toByteArray(...)");
        return byteArray;
    }

    public KeyMaterialMessage(EncryptInfo encryptInfo, StreamEncapsulationType streamEncapsulationType, int i, DefaultConstructorMarker marker) {
        // When the mask i has the bit of value 2 set, the passed encapsulation is ignored and
        // MPEG_TS_SRT is used. With i = 2, a null second argument is accepted.
        this(encryptInfo, (i & 2) != 0 ? StreamEncapsulationType.MPEG_TS_SRT : streamEncapsulationType);
    }
}
