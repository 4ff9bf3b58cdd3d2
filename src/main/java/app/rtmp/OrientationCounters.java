/*
 * Holds three mutable integer counters, each starting at zero.
 */
package app.rtmp;

public final class OrientationCounters {
    public int first = 0;
    public int second = 0;
    public int third = 0;

    public OrientationCounters() {
    }

    public OrientationCounters(int i) {
    }
}
