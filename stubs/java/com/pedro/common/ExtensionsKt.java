/*
 * Stand-in for the streaming library's byte-writing helpers (RootEncoder, com.pedro): unsigned
 * integers written to a stream in network (big-endian) byte order.
 */
package com.pedro.common;

import java.io.IOException;
import java.io.OutputStream;

public final class ExtensionsKt {
    private ExtensionsKt() {
    }

    /** Writes the low 32 bits of value, most significant byte first. */
    public static void writeUInt32(OutputStream out, int value) throws IOException {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    /** Writes the low 16 bits of value, most significant byte first. */
    public static void writeUInt16(OutputStream out, int value) throws IOException {
        out.write(value >>> 8);
        out.write(value);
    }
}
