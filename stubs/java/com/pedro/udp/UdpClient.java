/*
 * Stand-in for the streaming library's UDP publish client (RootEncoder, com.pedro). Only what the
 * library copies in this package call is here: the client keeps its ConnectChecker and reports
 * the end of its connection (the connect-time reports are in UdpClient$connect$1).
 */
package com.pedro.udp;

import com.pedro.common.ConnectChecker;

import kotlin.Unit;

public final class UdpClient {
    public final ConnectChecker connectChecker;

    public UdpClient(ConnectChecker connectChecker) {
        this.connectChecker = connectChecker;
    }

    /** The disconnect report. */
    public static Object a(UdpClient client) {
        client.connectChecker.onDisconnect();
        return Unit.INSTANCE;
    }
}
