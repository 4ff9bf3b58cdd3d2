/*
 * Comparator for the search list's default order (sort mode 0 in MainActivity.applyFilters):
 * streams are ordered by the random value MainActivity.cachedRandomValue keeps for each device id
 * in the sheet's cache, so the list comes shuffled and keeps that order across filter passes for
 * as long as the sheet is open. kind is the variant the caller picks; 1 is this random order.
 */
package sorting;

import app.api.StreamListItem;

import com.solvorio.MainActivity;

import java.util.Comparator;
import java.util.Map;

public final class RandomOrder implements Comparator<StreamListItem> {
    public final int kind;
    public final Map<String, Double> cache;

    public RandomOrder(int kind, Map<String, Double> cache) {
        this.kind = kind;
        this.cache = cache;
    }

    @Override
    public final int compare(StreamListItem first, StreamListItem second) {
        return Double.compare(MainActivity.cachedRandomValue(first.deviceId, cache),
                MainActivity.cachedRandomValue(second.deviceId, cache));
    }
}
