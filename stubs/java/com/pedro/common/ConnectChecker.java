/*
 * Stand-in for the streaming library's (RootEncoder, com.pedro) publish-status callback. A stream
 * reports through it when a connection attempt starts, succeeds, fails or ends, how the server
 * answered an authentication, and, about once a second while live, the bit rate it actually sent.
 */
package com.pedro.common;

public interface ConnectChecker {
    void onConnectionStarted(String url);

    void onConnectionSuccess();

    void onConnectionFailed(String reason);

    void onNewBitrate(long bitrate);

    void onDisconnect();

    void onAuthError();

    void onAuthSuccess();
}
