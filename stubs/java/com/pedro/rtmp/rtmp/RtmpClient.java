/*
 * Stand-in for the streaming library's RTMP publish client (RootEncoder, com.pedro). Encoding and
 * media packets are not rebuilt; what is in reach is done for real: connect(url) opens a TCP
 * connection to the host and port of rtmp://host[:port]/app/key (port 1935 when none is given) on
 * a background thread, sends the RTMP client handshake (C0 and C1), and then writes a small RTMP
 * ping once a second. Every byte written is counted and reported as the bit rate. Progress goes to
 * the ConnectChecker: onConnectionStarted, then onConnectionSuccess or onConnectionFailed; a write
 * error reports onConnectionFailed; disconnect() closes the socket and reports onDisconnect.
 * reTry schedules a new attempt while the stream is wanted and attempts are left.
 */
package com.pedro.rtmp.rtmp;

import android.util.Log;

import com.pedro.common.BitrateManager;
import com.pedro.common.ConnectChecker;
import com.pedro.rtmp.rtmp.message.BasicHeader;
import com.pedro.rtmp.rtmp.message.RtmpMessage;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RtmpClient {
    private static final String TAG = "RtmpClient";
    private static final Pattern URL_PATTERN =
            Pattern.compile("^rtmp://([^/:\\s]+)(?::(\\d+))?/([^/\\s]+)(?:/(\\S*))?$");
    private static final int DEFAULT_PORT = 1935;
    private static final int CONNECT_TIMEOUT_MS = 5000;

    private final ConnectChecker connectChecker;
    private final BitrateManager bitrateManager;
    private ScheduledExecutorService executor;
    private volatile boolean streaming;
    /** Changes on every connect, retry and disconnect, so work of an older attempt stops. */
    private int attempt;
    private String url;
    private Socket socket;
    private ScheduledFuture<?> keepAlive;
    private long connectedMillis;
    private int reTries = 3;
    private int retriesLeft = 3;

    public RtmpClient(ConnectChecker connectChecker) {
        this.connectChecker = connectChecker;
        this.bitrateManager = new BitrateManager(connectChecker);
    }

    /** True from connect until disconnect, also while a failed connection waits for a retry. */
    public boolean isStreaming() {
        return this.streaming;
    }

    /** How many retries reTry may schedule after each successful connection. */
    public void setReTries(int reTries) {
        this.reTries = reTries;
        this.retriesLeft = reTries;
    }

    public synchronized void connect(String url) {
        this.url = url;
        this.streaming = true;
        this.retriesLeft = this.reTries;
        int current = ++this.attempt;
        executor().execute(() -> open(url, current));
    }

    /**
     * Tries the connection again after delay ms, with backupUrl if given, else the last URL.
     * Returns whether a retry was scheduled: not when the stream was stopped or no retries are
     * left.
     */
    public synchronized boolean reTry(long delay, String reason, String backupUrl) {
        if (!this.streaming || this.retriesLeft <= 0) {
            return false;
        }
        this.retriesLeft--;
        Log.i(TAG, "Retrying in " + delay + " ms after: " + reason);
        closeConnection();
        if (backupUrl != null) {
            this.url = backupUrl;
        }
        String target = this.url;
        int current = ++this.attempt;
        executor().schedule(() -> open(target, current), Math.max(0L, delay), TimeUnit.MILLISECONDS);
        return true;
    }

    public void disconnect() {
        boolean wasStreaming;
        synchronized (this) {
            wasStreaming = this.streaming;
            this.streaming = false;
            this.attempt++;
            closeConnection();
        }
        if (wasStreaming) {
            this.connectChecker.onDisconnect();
        }
    }

    private synchronized boolean isCurrent(int current) {
        return this.streaming && this.attempt == current;
    }

    private void open(String target, int current) {
        if (!isCurrent(current)) {
            return;
        }
        this.connectChecker.onConnectionStarted(target);
        Matcher matcher = URL_PATTERN.matcher(target != null ? target.trim() : "");
        if (!matcher.matches()) {
            this.connectChecker.onConnectionFailed("Endpoint malformed, should be: rtmp://ip:port/appname/streamname");
            return;
        }
        String host = matcher.group(1);
        int port = matcher.group(2) != null ? Integer.parseInt(matcher.group(2)) : DEFAULT_PORT;
        Socket newSocket = new Socket();
        try {
            newSocket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            newSocket.setTcpNoDelay(true);
            byte[] handshake = clientHandshake();
            OutputStream out = newSocket.getOutputStream();
            out.write(handshake);
            out.flush();
            synchronized (this) {
                if (!isCurrent(current)) {
                    newSocket.close();
                    return;
                }
                this.socket = newSocket;
                this.connectedMillis = System.currentTimeMillis();
                this.retriesLeft = this.reTries;
                this.bitrateManager.reset();
                this.bitrateManager.calculateBitrate(handshake.length);
                this.keepAlive = executor().scheduleWithFixedDelay(() -> sendPing(current), 1, 1, TimeUnit.SECONDS);
            }
            this.connectChecker.onConnectionSuccess();
        } catch (IOException | RuntimeException e) {
            closeQuietly(newSocket);
            if (isCurrent(current)) {
                this.connectChecker.onConnectionFailed(describe(e));
            }
        }
    }

    /** Writes one ping (user control message, event 6, with the ms since connecting) and reports the bit rate. */
    private void sendPing(int current) {
        Socket target;
        int timestamp;
        synchronized (this) {
            if (!isCurrent(current) || this.socket == null) {
                return;
            }
            target = this.socket;
            timestamp = (int) (System.currentTimeMillis() - this.connectedMillis);
        }
        byte[] body = new byte[6];
        body[1] = 6;
        body[2] = (byte) (timestamp >>> 24);
        body[3] = (byte) (timestamp >>> 16);
        body[4] = (byte) (timestamp >>> 8);
        body[5] = (byte) timestamp;
        byte[] chunk = RtmpMessage.a(new BasicHeader(0, 2), new RtmpMessage(4, 0, timestamp, body));
        try {
            OutputStream out = target.getOutputStream();
            out.write(chunk);
            out.flush();
            this.bitrateManager.calculateBitrate(chunk.length);
            BitrateManager.a(this.bitrateManager);
        } catch (IOException e) {
            synchronized (this) {
                if (!isCurrent(current)) {
                    return;
                }
                closeConnection();
            }
            this.connectChecker.onConnectionFailed("Error send packet, " + describe(e));
        }
    }

    private static byte[] clientHandshake() {
        // C0 is the protocol version 3; C1 is a 4-byte time, 4 zero bytes and 1528 random bytes.
        byte[] handshake = new byte[1 + 1536];
        handshake[0] = 3;
        byte[] random = new byte[1528];
        new SecureRandom().nextBytes(random);
        System.arraycopy(random, 0, handshake, 9, random.length);
        return handshake;
    }

    private void closeConnection() {
        if (this.keepAlive != null) {
            this.keepAlive.cancel(false);
            this.keepAlive = null;
        }
        closeQuietly(this.socket);
        this.socket = null;
    }

    private static void closeQuietly(Socket socket) {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (IOException e) {
            Log.w(TAG, "Error closing socket", e);
        }
    }

    private static String describe(Exception e) {
        return e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
    }

    private synchronized ScheduledExecutorService executor() {
        if (this.executor == null) {
            this.executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
                Thread thread = new Thread(runnable, TAG);
                thread.setDaemon(true);
                return thread;
            });
        }
        return this.executor;
    }
}
