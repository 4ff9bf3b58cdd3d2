/*
 * Immutable value pairing a count with a list of active map devices; equality, hashing and text
 * all use both fields.
 */
package app.map;

import java.util.List;

/** Snapshot of the active map devices and their count. */
public final class MapDevicesSnapshot {
    public final Object active;
    /**
     * Stored as given; nothing checks it against the size of active.
     */
    public final int activeCount;

    public MapDevicesSnapshot(int activeCount, List active) {
        this.activeCount = activeCount;
        this.active = active;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MapDevicesSnapshot)) {
            return false;
        }
        MapDevicesSnapshot mapDevicesSnapshot = (MapDevicesSnapshot) obj;
        // active must be non-null, because equals and hashCode call methods on it.
        return this.activeCount == mapDevicesSnapshot.activeCount && this.active.equals(mapDevicesSnapshot.active);
    }

    @Override
    public final int hashCode() {
        // Computed as active.hashCode() + 31 * activeCount, so equal snapshots give equal hashes.
        return this.active.hashCode() + (Integer.hashCode(this.activeCount) * 31);
    }

    @Override
    public final String toString() {
        return "MapDevicesSnapshot(activeCount=" + this.activeCount + ", active=" + this.active + ")";
    }
}
