/*
 * The topic catalogue's rules that the live, profile, map and search screens rest on: looking a
 * topic up by id, normalising a stored or entered topic list, grouping the topics for the picker,
 * and matching a stream's topics against the selected filter.
 */
package app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import kotlin.Pair;

import org.junit.Test;

/**
 * Plain JUnit with no Robolectric runner, since TopicCatalog is used here without any Android
 * context.
 */
public class TopicCatalogTest {

    @Test
    public void findIgnoresCaseAndSurroundingSpaceAndKnowsOnlyCatalogueIds() {
        // find trims the input and ignores case, so "  CITY " resolves to "city". A blank input
        // resolves to nothing.
        assertEquals("city", TopicCatalog.find("  CITY ").id);
        // "Sports" resolves regardless of case, and its topic belongs to the Event group.
        assertEquals("Event", TopicCatalog.find("Sports").group);
        assertNull(TopicCatalog.find("cooking"));
        assertNull(TopicCatalog.find(" "));
    }

    @Test
    public void normalizeTopicsKeepsAtMostThreeDistinctKnownIdsInFirstSeenOrder() {
        // Trace: " Night" becomes night, "cooking" is unknown and dropped, "" is dropped, "CITY"
        // becomes city, the second "night" is a duplicate, "road" is the third topic, and "beach"
        // is cut because at most three are kept.
        assertEquals(Arrays.asList("night", "city", "road"),
                TopicCatalog.normalizeTopics(Arrays.asList(" Night", "cooking", "", "CITY", "night", "road", "beach")));
        assertEquals(Collections.emptyList(), TopicCatalog.normalizeTopics(Arrays.asList("cooking", "  ")));
        // A null list gives an empty result rather than an exception.
        assertEquals(Collections.emptyList(), TopicCatalog.normalizeTopics(null));
    }

    @Test
    public void groupByCategoryKeepsFirstSeenGroupOrderAndCatalogueOrderWithinEachGroup() {
        List<String> names = new ArrayList<>();
        List<Integer> sizes = new ArrayList<>();
        for (Pair<String, List<Topic>> group : TopicCatalog.groupByCategory()) {
            names.add(group.getFirst());
            sizes.add(group.getSecond().size());
        }
        assertEquals(Arrays.asList("Place", "Event", "Mood", "Utility"), names);
        // The catalogue holds 16 topics in all: 5 Place, 3 Event, 4 Mood and 4 Utility. Each group
        // keeps the position where its first topic appears.
        assertEquals(Arrays.asList(5, 3, 4, 4), sizes);
        List<String> placeIds = new ArrayList<>();
        // Group 0 is Place, the first group met in catalogue order. Its ids keep their catalogue
        // order.
        for (Topic topic : TopicCatalog.groupByCategory().get(0).getSecond()) {
            placeIds.add(topic.id);
        }
        assertEquals(Arrays.asList("city", "nature", "beach", "road", "skyline"), placeIds);
    }

    @Test
    public void matchesSelectionNeedsOneSharedTopicOnceAnyTopicIsSelected() {
        LinkedHashSet<String> none = new LinkedHashSet<>();
        LinkedHashSet<String> night = new LinkedHashSet<>(Collections.singletonList("night"));
        // With nothing selected, every stream matches, even one with no topics. Once a topic is
        // selected, a stream needs at least one topic in common with the selection, so an empty
        // topic list never matches.
        assertTrue(TopicCatalog.matchesSelection(Collections.emptyList(), none));
        assertTrue(TopicCatalog.matchesSelection(Arrays.asList("road"), none));
        assertTrue(TopicCatalog.matchesSelection(Arrays.asList("road", "night"), night));
        assertFalse(TopicCatalog.matchesSelection(Arrays.asList("road"), night));
        assertFalse(TopicCatalog.matchesSelection(Collections.emptyList(), night));
    }
}
