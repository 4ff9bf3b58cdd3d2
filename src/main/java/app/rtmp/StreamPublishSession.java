/*
 * Value object for the stream server's session reply. Each field is bound to its JSON key by
 * annotation, and CreateSessionRequest fills it by parsing the reply. Only the device id, RTMP
 * URL, stream key and stream name have getters. hlsPlaybackUrl and expiresInSec are used only in
 * equality, hashing and toString.
 */
package app.rtmp;

public final class StreamPublishSession {
    @com.google.gson.annotations.SerializedName("deviceId")
    private String deviceId;
    @com.google.gson.annotations.SerializedName("expiresInSec")
    private Integer expiresInSec;
    @com.google.gson.annotations.SerializedName("hlsPlaybackUrl")
    private String hlsPlaybackUrl;
    @com.google.gson.annotations.SerializedName("rtmpUrl")
    private String rtmpUrl;
    @com.google.gson.annotations.SerializedName("streamKey")
    private String streamKey;
    @com.google.gson.annotations.SerializedName("streamName")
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
        return kotlin.jvm.internal.Intrinsics.areEqual(this.deviceId, streamPublishSession.deviceId) &&
                kotlin.jvm.internal.Intrinsics.areEqual(this.rtmpUrl, streamPublishSession.rtmpUrl) &&
                kotlin.jvm.internal.Intrinsics.areEqual(this.streamName, streamPublishSession.streamName) &&
                kotlin.jvm.internal.Intrinsics.areEqual(this.streamKey, streamPublishSession.streamKey) &&
                kotlin.jvm.internal.Intrinsics.areEqual(this.hlsPlaybackUrl, streamPublishSession.hlsPlaybackUrl) &&
                kotlin.jvm.internal.Intrinsics.areEqual(this.expiresInSec, streamPublishSession.expiresInSec);
    }

    @Override
    public final int hashCode() {
        // Starts from the device id, folds in the four other strings with multiplier 31, then adds
        // expiresInSec's hash, or 0 when it is absent.
        int hashCode = this.deviceId.hashCode();
        int combined = ((((hashCode * 31 + java.util.Objects.hashCode(this.rtmpUrl)) * 31
                + java.util.Objects.hashCode(this.streamName)) * 31
                + java.util.Objects.hashCode(this.streamKey)) * 31
                + java.util.Objects.hashCode(this.hlsPlaybackUrl)) * 31;
        Integer num = this.expiresInSec;
        return combined + (num == null ? 0 : num.hashCode());
    }

    @Override
    public final String toString() {
        // Lists every field, including the two that have no getter.
        return "StreamPublishSession(deviceId=" + this.deviceId + ", rtmpUrl=" + this.rtmpUrl + ", streamName=" + this.streamName + ", streamKey=" + this.streamKey + ", hlsPlaybackUrl=" + this.hlsPlaybackUrl + ", expiresInSec=" + this.expiresInSec + ')';
    }
}
