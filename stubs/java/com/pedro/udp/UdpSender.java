/*
 * Stand-in for the packet sender of the streaming library's UDP client (RootEncoder, com.pedro).
 * Only what the library copies in this package call is here: the sender reports to the
 * ConnectChecker when sending stops working.
 */
package com.pedro.udp;

import com.pedro.common.ConnectChecker;

import kotlin.Unit;

public final class UdpSender {
    public final ConnectChecker connectChecker;

    public UdpSender(ConnectChecker connectChecker) {
        this.connectChecker = connectChecker;
    }

    /** Sending stopped because the socket is gone. */
    public static Object a(UdpSender sender) {
        sender.connectChecker.onConnectionFailed("Error send packet, socket closed");
        return Unit.INSTANCE;
    }

    /** Sending a packet failed with error. */
    public static Object b(UdpSender sender, Throwable error) {
        sender.connectChecker.onConnectionFailed("Error send packet, " + error.getMessage());
        return Unit.INSTANCE;
    }
}
