/*
 * Stand-in for the streaming library's RTMP message (RootEncoder, com.pedro): a message type id, a
 * message stream id, a timestamp and the body, written as one RTMP chunk with a full (format 0)
 * message header. Bodies longer than a chunk are not needed by the stand-in publisher.
 */
package com.pedro.rtmp.rtmp.message;

import java.io.ByteArrayOutputStream;

public final class RtmpMessage {
    public final int typeId;
    public final int streamId;
    public final int timestamp;
    public final byte[] body;

    public RtmpMessage(int typeId, int streamId, int timestamp, byte[] body) {
        this.typeId = typeId;
        this.streamId = streamId;
        this.timestamp = timestamp;
        this.body = body;
    }

    /**
     * The chunk bytes of message under header: the basic header byte, the 3-byte timestamp, the
     * 3-byte body length, the type id and the message stream id (little-endian), then the body.
     */
    public static byte[] a(BasicHeader header, RtmpMessage message) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(header.toByte());
        int timestamp = Math.min(message.timestamp, 0xFFFFFF);
        out.write(timestamp >>> 16);
        out.write(timestamp >>> 8);
        out.write(timestamp);
        int length = message.body.length;
        out.write(length >>> 16);
        out.write(length >>> 8);
        out.write(length);
        out.write(message.typeId);
        out.write(message.streamId);
        out.write(message.streamId >>> 8);
        out.write(message.streamId >>> 16);
        out.write(message.streamId >>> 24);
        out.write(message.body, 0, length);
        return out.toByteArray();
    }
}
