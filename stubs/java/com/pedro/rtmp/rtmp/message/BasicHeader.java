/*
 * Stand-in for the streaming library's RTMP chunk basic header (RootEncoder, com.pedro): the chunk
 * format (0 to 3) and the chunk stream id (2 to 63, the one-byte form of the RTMP chunk format).
 */
package com.pedro.rtmp.rtmp.message;

public final class BasicHeader {
    public final int chunkType;
    public final int chunkStreamId;

    public BasicHeader(int chunkType, int chunkStreamId) {
        this.chunkType = chunkType;
        this.chunkStreamId = chunkStreamId;
    }

    /** The one header byte: format in the top two bits, chunk stream id in the low six. */
    public byte toByte() {
        return (byte) (((this.chunkType & 0x03) << 6) | (this.chunkStreamId & 0x3F));
    }
}
