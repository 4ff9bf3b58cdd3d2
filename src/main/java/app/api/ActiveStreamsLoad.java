/*
 * Value holder pairing a list of loaded stream items with a viewersIncluded flag, with equality,
 * hash and text form over both fields.
 */
package app.api;

import kotlin.jvm.internal.Intrinsics;
import java.util.List;

public final class ActiveStreamsLoad {
    public final List items;
    public final boolean viewersIncluded;

    public ActiveStreamsLoad(List items, boolean viewersIncluded) {
        this.items = items;
        this.viewersIncluded = viewersIncluded;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ActiveStreamsLoad)) {
            return false;
        }
        ActiveStreamsLoad activeStreamsLoad = (ActiveStreamsLoad) obj;
        return Intrinsics.areEqual(this.items, activeStreamsLoad.items) && this.viewersIncluded == activeStreamsLoad.viewersIncluded;
    }

    @Override
    public final int hashCode() {
        // Hash is items times 31 plus the flag's hash, so items must be non-null for hashCode to
        // return.
        return Boolean.hashCode(this.viewersIncluded) + (this.items.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "ActiveStreamsLoad(items=" + this.items + ", viewersIncluded=" + this.viewersIncluded + ")";
    }
}
