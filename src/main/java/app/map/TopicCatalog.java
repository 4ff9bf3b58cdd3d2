/*
 * Holds sixteen built-in topics in a fixed order, plus an id index built from them once when the
 * class loads. find and normalizeTopics look ids up in that index after lower-casing them with
 * Locale.ROOT. groupByCategory returns the topics grouped by group in first-seen order.
 * matchesSelection tests a stream's topic ids against a selected set.
 */
package app.map;

import com.solvorio.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * The fixed catalogue of stream topics, also indexed by topic id.
 */
public abstract class TopicCatalog {
    public static final List<Topic> TOPICS;
    /**
     * Keys are the lower-case topic ids, so any lookup must lower-case first, as find and
     * normalizeTopics do.
     */
    public static final LinkedHashMap TOPICS_BY_ID;

    static {
        List topicList = CollectionsKt.listOf(new Topic[]{new Topic("city", R.string.stream_topic_city, "Place", "#3B82F6"), new Topic("nature", R.string.stream_topic_nature, "Place", "#22C55E"), new Topic("beach", R.string.stream_topic_beach, "Place", "#06B6D4"), new Topic("road", R.string.stream_topic_road, "Place", "#F59E0B"), new Topic("skyline", R.string.stream_topic_skyline, "Place", "#8B5CF6"), new Topic("event", R.string.stream_topic_event, "Event", "#EC4899"), new Topic("sports", R.string.stream_topic_sports, "Event", "#F97316"), new Topic("concert", R.string.stream_topic_concert, "Event", "#A855F7"), new Topic("night", R.string.stream_topic_night, "Mood", "#6366F1"), new Topic("weather", R.string.stream_topic_weather, "Mood", "#38BDF8"), new Topic("animals", R.string.stream_topic_animals, "Mood", "#84CC16"), new Topic("people", R.string.stream_topic_people, "Mood", "#FB7185"), new Topic("traffic", R.string.stream_topic_traffic, "Utility", "#EF4444"), new Topic("shop", R.string.stream_topic_shop, "Utility", "#14B8A6"), new Topic("home", R.string.stream_topic_home, "Utility", "#94A3B8"), new Topic("other", R.string.stream_topic_other, "Utility", "#64748B")});
        TOPICS = topicList;
        Iterable<Topic> iterable = topicList;
        int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        // The capacity computed from the list size is raised to 16 if it comes out smaller.
        if (capacity < 16) {
            capacity = 16;
        }
        LinkedHashMap linkedHashMap = new LinkedHashMap(capacity);
        for (Object obj : iterable) {
            // The ids here are all distinct. A repeated id would keep its first position but hold
            // the later Topic, since LinkedHashMap.put does not reorder an existing key.
            linkedHashMap.put(((Topic) obj).id, obj);
        }
        TOPICS_BY_ID = linkedHashMap;
    }

    public static Topic find(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        LinkedHashMap linkedHashMap = TOPICS_BY_ID;
        // The id goes through StringsKt.trim and is lower-cased with Locale.ROOT, so "CITY" finds the
        // city topic whatever the device locale is. Unknown ids return null.
        String string = StringsKt.trim(id).toString();
        Locale locale = Locale.ROOT;
        String lowerCase = string.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
        return (Topic) linkedHashMap.get(lowerCase);
    }

    /**
     * Groups appear in first-seen order with their topics in catalogue order: Place with 5, Event
     * with 3, Mood with 4 and Utility with 4. Each element is a Pair built from the group name
     * and its topic list.
     */
    public static ArrayList<Pair<String, List<Topic>>> groupByCategory() {
        Iterable iterable = TOPICS;
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        for (Object obj : iterable) {
            Topic topic = (Topic) obj;
            Object arrayList = linkedHashMap.get(topic.group);
            if (arrayList == null) {
                arrayList = new ArrayList();
                linkedHashMap.put(topic.group, arrayList);
            }
            ((List) arrayList).add(obj);
        }
        Set<Map.Entry> entries = linkedHashMap.entrySet();
        ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(entries, 10));
        for (Map.Entry entry : entries) {
            arrayList2.add(new Pair(entry.getKey(), entry.getValue()));
        }
        return arrayList2;
    }

    /** An empty selection matches every stream; otherwise one shared topic is enough. */
    public static boolean matchesSelection(List streamTopics, LinkedHashSet selected) {
        Intrinsics.checkNotNullParameter(streamTopics, "streamTopics");
        Intrinsics.checkNotNullParameter(selected, "selected");
        if (selected.isEmpty()) {
            return true;
        }
        // Once a selection is non-empty, a stream with no topics never matches.
        if (streamTopics.isEmpty()) {
            return false;
        }
        Iterable iterable = (Iterable) streamTopics;
        if (!(iterable instanceof Collection) || !((Collection) iterable).isEmpty()) {
            Iterator it = iterable.iterator();
            while (it.hasNext()) {
                // Elements are cast to String, so streamTopics must hold only strings. The first
                // hit ends the scan: topics [road, night] against selection {night} return true on
                // the second element.
                if (selected.contains((String) it.next())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Trims and lowercases the ids, keeping at most three distinct known topics. */
    public static List<String> normalizeTopics(Iterable iterable) {
        if (iterable == null) {
            // A null iterable yields an empty list instead of throwing.
            return CollectionsKt.emptyList();
        }
        LinkedHashSet linkedHashSet = new LinkedHashSet();
        for (Object obj : iterable) {
            String lowerCase = StringsKt.trim((String) obj).toString().toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
            // Ids that end up empty or are not in TOPICS_BY_ID are skipped. Repeats are absorbed
            // by the set, so a duplicate does not count toward the limit.
            if (lowerCase.length() == 0 || !TOPICS_BY_ID.containsKey(lowerCase)) {
                continue;
            }
            linkedHashSet.add(lowerCase);
            // The loop stops once three ids are held, so valid ids later in the input are ignored.
            if (linkedHashSet.size() >= 3) {
                break;
            }
        }
        // Built from the LinkedHashSet, so the result keeps the order in which ids were first
        // seen.
        return CollectionsKt.toList(linkedHashSet);
    }
}
