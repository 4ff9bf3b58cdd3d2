/*
 * Stand-in for the connect-time reports of the streaming library's UDP client (RootEncoder,
 * com.pedro), under the name the library copies in this package call them by: each passes one
 * outcome of a connection attempt to the client's ConnectChecker.
 */
package com.pedro.udp;

import kotlin.Unit;

public final class UdpClient$connect$1 {
    private UdpClient$connect$1() {
    }

    /** The attempt to url has started. */
    public static Object i(UdpClient client, String url) {
        client.connectChecker.onConnectionStarted(url);
        return Unit.INSTANCE;
    }

    /** The socket is open. */
    public static Object g(UdpClient client) {
        client.connectChecker.onConnectionSuccess();
        return Unit.INSTANCE;
    }

    /** The URL is not udp://host:port. */
    public static Object j(UdpClient client) {
        client.connectChecker.onConnectionFailed("Endpoint malformed, should be: udp://ip:port");
        return Unit.INSTANCE;
    }

    /** The host of the URL could not be resolved. */
    public static Object m(UdpClient client) {
        client.connectChecker.onConnectionFailed("Unknown host");
        return Unit.INSTANCE;
    }

    /** The attempt ended without an open socket. */
    public static Object f(UdpClient client) {
        client.connectChecker.onConnectionFailed("Connection failed, no socket open");
        return Unit.INSTANCE;
    }

    /** The attempt failed with error. */
    public static Object l(UdpClient client, Throwable error) {
        client.connectChecker.onConnectionFailed(error.getMessage() != null ? error.getMessage() : error.getClass().getSimpleName());
        return Unit.INSTANCE;
    }
}
