/*
 * Value object for the stream server's session reply. Each field is bound to its JSON key by
 * annotation, and CreateSessionRequest fills it by parsing the reply. Only the device id, RTMP
 * URL, stream key and stream name have getters. hlsPlaybackUrl and expiresInSec are used only in
 * equality, hashing and toString.
 */
package app.rtmp;

public final class StreamPublishSession {
    @y2.b_2("deviceId")
    private String deviceId;
    @y2.b_2("expiresInSec")
    private Integer expiresInSec;
    @y2.b_2("hlsPlaybackUrl")
    private String hlsPlaybackUrl;
    @y2.b_2("rtmpUrl")
    private String rtmpUrl;
    @y2.b_2("streamKey")
    private String streamKey;
    @y2.b_2("streamName")
    private String streamName;

    public final String getDeviceId() {
        return deviceId;
    }

    public final String getRtmpUrl() {
        return rtmpUrl;
    }

    public final String getStreamKey() {
        return streamKey;
    }

    public final String getStreamName() {
        return streamName;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof StreamPublishSession)) {
            return false;
        }
        StreamPublishSession streamPublishSession = (StreamPublishSession) other;
        // All six fields must match pairwise, in the same order that hashCode folds them.
        return S3.h.a(this.deviceId, streamPublishSession.deviceId) &&
                S3.h.a(this.rtmpUrl, streamPublishSession.rtmpUrl) &&
                S3.h.a(this.streamName, streamPublishSession.streamName) &&
                S3.h.a(this.streamKey, streamPublishSession.streamKey) &&
                S3.h.a(this.hlsPlaybackUrl, streamPublishSession.hlsPlaybackUrl) &&
                S3.h.a(this.expiresInSec, streamPublishSession.expiresInSec);
    }

    @Override
    public final int hashCode() {
        // Starts from the device id, folds in the four other strings with multiplier 31, then adds
        // expiresInSec's hash, or 0 when it is absent.
        int hashCode = this.deviceId.hashCode();
        int combined = C.a_2.c(C.a_2.c(C.a_2.c(C.a_2.c(hashCode * 31, 31, this.rtmpUrl),
                31, this.streamName),
                31, this.streamKey),
                31, this.hlsPlaybackUrl);
        Integer num = this.expiresInSec;
        return combined + (num == null ? 0 : num.hashCode());
    }

    @Override
    public final String toString() {
        // Lists every field, including the two that have no getter.
        return "StreamPublishSession(deviceId=" + ((Object) this.deviceId) + ", rtmpUrl=" + ((Object) this.rtmpUrl) + ", streamName=" + ((Object) this.streamName) + ", streamKey=" + ((Object) this.streamKey) + ", hlsPlaybackUrl=" + ((Object) this.hlsPlaybackUrl) + ", expiresInSec=" + this.expiresInSec + ')';
    }
}
