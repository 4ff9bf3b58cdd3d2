/*
 * Stand-in for the streaming library's bit-rate meter (RootEncoder, com.pedro). The publisher adds
 * every block of bytes it writes to the socket; each report turns the bytes counted since the
 * previous report into bits per second and passes that to the ConnectChecker's onNewBitrate.
 */
package com.pedro.common;

import kotlin.Unit;

public final class BitrateManager {
    private final ConnectChecker connectChecker;
    private long bytesSinceReport;
    private long lastReportMillis;

    public BitrateManager(ConnectChecker connectChecker) {
        this.connectChecker = connectChecker;
        this.lastReportMillis = System.currentTimeMillis();
    }

    /** Counts size bytes as written since the last report. */
    public final synchronized void calculateBitrate(long size) {
        this.bytesSinceReport += size;
    }

    /** Starts a new measuring period with nothing counted. */
    public final synchronized void reset() {
        this.bytesSinceReport = 0;
        this.lastReportMillis = System.currentTimeMillis();
    }

    /**
     * The report step: bits written since the previous report per second of elapsed time (at least
     * one millisecond), handed to onNewBitrate; the count then starts again from zero.
     */
    public static Object a(BitrateManager manager) {
        long bits;
        synchronized (manager) {
            long now = System.currentTimeMillis();
            long elapsed = Math.max(1L, now - manager.lastReportMillis);
            bits = manager.bytesSinceReport * 8L * 1000L / elapsed;
            manager.bytesSinceReport = 0;
            manager.lastReportMillis = now;
        }
        manager.connectChecker.onNewBitrate(bits);
        return Unit.INSTANCE;
    }
}
