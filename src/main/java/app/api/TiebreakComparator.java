/*
 * Refines a StreamComparator so that entries it considers equal are still given an order.
 */
package app.api;

import com.solvorio.MainActivity;

import java.util.Comparator;
import java.util.Map;

import kotlin.comparisons.ComparisonsKt;

/**
 * Orders by the primary {@link StreamComparator}, then by {@link MainActivity#cachedRandomValue} of the device ids.
 */
public final class TiebreakComparator implements Comparator {
    public final StreamComparator primary;
    public final Map names;

    public TiebreakComparator(StreamComparator cmp, Map map) {
        this.primary = cmp;
        this.names = map;
    }

    @Override
    public final int compare(Object streamListItem, Object streamListItem2) {
        int primary = this.primary.compare(streamListItem, streamListItem2);
        if (primary == 0) {
            String deviceId = ((StreamListItem) streamListItem).deviceId;
            // Ties compare the cachedRandomValue results in ascending order, passing the same map
            // for both items. A null result ranks first, and if the two results also match, the
            // result stays 0.
            primary = ComparisonsKt.compareValues(MainActivity.cachedRandomValue(deviceId, this.names),
                    MainActivity.cachedRandomValue(((StreamListItem) streamListItem2).deviceId, this.names));
        }
        return primary;
    }
}
