/*
 * Compares StreamListItem objects in descending order of one field chosen at construction.
 */
package app.api;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

/**
 * Sort key 0: viewers descending; 1 (and any other): last broadcast descending.
 */
public final class StreamComparator implements Comparator {
    public final int sortKey;

    public StreamComparator(int i) {
        this.sortKey = i;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        int i;
        switch (sortKey) {
            case 0:
                StreamListItem a0 = (StreamListItem) obj;
                StreamListItem b0 = (StreamListItem) obj2;
                // The arguments are swapped to sort descending; for example, 10 viewers against 3
                // returns a negative value, so the 10 comes first.
                i = ComparisonsKt.compareValues(b0.viewers, a0.viewers);
                break;
            case 1:
            default:
                StreamListItem a1 = (StreamListItem) obj;
                StreamListItem b1 = (StreamListItem) obj2;
                // compareValues ranks null below any value, so with the swap, items without
                // lastBroadcastAt sort after all dated ones.
                i = ComparisonsKt.compareValues(b1.lastBroadcastAt, a1.lastBroadcastAt);
                break;
        }
        return i;
    }
}
