/*
 * The search sheet's filters (MainActivity.applyFilters and the listeners that feed it): closed
 * streams follow the "show closed" box, the "offline" box keeps only offline streams, the TOP
 * modes rank live streams by viewers and cut the list, text, source and topic narrow it, and
 * "All" (ModeResetAction) puts every filter back.
 */
package com.solvorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;

import app.api.FilterCheckListener;
import app.api.ModeResetAction;
import app.api.ModeToggleClickListener;
import app.api.ScreenHelper;
import app.api.SourceCheckListener;
import app.api.StreamListItem;
import app.api.TextChangeWatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

import kotlin.jvm.internal.Ref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchSheetFiltersTest {
    private MainActivity activity;
    private EditText search;
    /**
     * Kotlin Ref holders carry mutable state that applyFilters and each listener share; the
     * listeners write through these same objects, so the tests read their effects from these
     * fields.
     */
    private final Ref.ObjectRef<List<StreamListItem>> raw = new Ref.ObjectRef<>();
    private final Ref.ObjectRef<List<StreamListItem>> filtered = new Ref.ObjectRef<>();
    private final Ref.BooleanRef showClosed = new Ref.BooleanRef();
    private final Ref.BooleanRef showOffline = new Ref.BooleanRef();
    private final Ref.ObjectRef<String> source = new Ref.ObjectRef<>();
    /**
     * Empty means no topic filter.
     */
    private final LinkedHashSet<String> topics = new LinkedHashSet<>();
    /**
     * 0 means no TOP mode; the TOP 10 test sets it to 10.
     */
    private final Ref.IntRef sort = new Ref.IntRef();
    /**
     * Passed through to every filter call; these tests do not inspect it.
     */
    private final LinkedHashMap<String, Double> cache = new LinkedHashMap<>();
    /**
     * The filtered list is handed to this adapter, so its count shows what the sheet would
     * display.
     */
    private ScreenHelper adapter;

    @Before
    public void setUp() {
        // Without setup() the activity's lifecycle never runs; it only serves as a Context for the
        // views, while applyFilters is static.
        activity = Robolectric.buildActivity(MainActivity.class).get();
        search = new EditText(activity);
        adapter = new ScreenHelper(activity, 16, 8, new ArrayList<>());
        // Three fixtures: "a" live with 5 viewers, studio, city; "b" live with 10, mobile, beach;
        // "c" closed at 1000, 0 viewers, mobile, city.
        raw.element = Arrays.asList(
                item("a", "Alpha cam", 5, "studio", "city", null),
                item("b", "Beach live", 10, "mobile", "beach", null),
                item("c", "Closed corner", 0, "mobile", "city", 1_000L));
        filtered.element = Collections.emptyList();
        // As the sheet opens: closed streams shown, no TOP mode, every source.
        showClosed.element = true;
        source.element = "all";
    }

    private static StreamListItem item(String id, String name, int viewers, String source, String topic, Long closedAt) {
        // A null closedAt marks the stream as open; the topic is wrapped as a one-element list.
        return new StreamListItem(id, name, viewers, "", false, source, Collections.singletonList(topic), closedAt, null, null);
    }

    private void apply() {
        // Runs the static filter over the shared holders and writes the result into filtered and
        // the adapter.
        MainActivity.applyFilters(search, raw, showClosed, source, topics, sort, showOffline, cache, filtered, adapter);
    }

    private List<String> ids() {
        List<String> ids = new ArrayList<>();
        for (StreamListItem item : filtered.element) ids.add(item.deviceId);
        return ids;
    }

    @Test
    public void everyStreamIsListedWithTheClosedOnesLast() {
        apply();
        assertEquals(3, filtered.element.size());
        // The only closed stream, "c", comes last.
        assertEquals("c", ids().get(2));
        assertEquals(3, adapter.getCount());
    }

    @Test
    public void showClosedBoxDecidesWhetherClosedStreamsAppear() {
        AppCompatCheckBox box = new AppCompatCheckBox(activity);
        // The box is checked before the listener is attached, so that first change fires nothing;
        // only the later changes run the filter.
        box.setChecked(true);
        box.setOnCheckedChangeListener(new FilterCheckListener(activity, search, showClosed, raw, source, topics,
                sort, showOffline, cache, filtered, adapter, 0));
        box.setChecked(false);
        assertFalse(showClosed.element);
        // Unchecking writes false into showClosed and filters again, which drops the closed "c".
        assertFalse(ids().contains("c"));
        box.setChecked(true);
        assertTrue(ids().contains("c"));
    }

    @Test
    public void offlineBoxKeepsOnlyOfflineStreams() {
        AppCompatCheckBox box = new AppCompatCheckBox(activity);
        box.setOnCheckedChangeListener(new SourceCheckListener(showOffline, showClosed, sort, raw, source, filtered,
                adapter, search, cache, topics));
        box.setChecked(true);
        // Only "c" counts as offline here; unchecking brings back all three.
        assertEquals(Collections.singletonList("c"), ids());
        box.setChecked(false);
        assertEquals(3, ids().size());
    }

    @Test
    public void topModeRanksLiveStreamsByViewersAndTappingAgainSwitchesItOff() {
        LinearLayout row = new LinearLayout(activity);
        Button top10 = new Button(activity);
        // The button sits in a row, as it does in the sheet, so the listener can work on its row.
        row.addView(top10);
        ModeToggleClickListener listener = new ModeToggleClickListener(activity, search, sort, 10, row, top10, raw,
                showClosed, source, topics, showOffline, cache, filtered, adapter);
        listener.onClick(top10);
        assertEquals(10, sort.element);
        // TOP ranks only live streams, by viewers: "b" with 10 comes before "a" with 5, and the
        // closed "c" drops out.
        assertEquals(Arrays.asList("b", "a"), ids());
        listener.onClick(top10);
        // A second click on the same mode turns it off, back to 0, and the full list returns.
        assertEquals(0, sort.element);
        assertEquals(3, ids().size());
    }

    @Test
    public void textSourceAndTopicNarrowTheList() {
        search.addTextChangedListener(new TextChangeWatcher(showClosed, showOffline, sort, raw, source, filtered,
                adapter, search, cache, topics));
        // The watcher filters again on each change; "alpha" matches "Alpha cam" although the case
        // differs.
        search.setText("alpha");
        assertEquals(Collections.singletonList("a"), ids());
        search.setText("");
        source.element = "mobile";
        topics.add("city");
        // apply() is called by hand because source and topics were changed without a listener:
        // source "mobile" leaves "b" and "c", and topic "city" then keeps only "c".
        apply();
        assertEquals(Collections.singletonList("c"), ids());
    }

    @Test
    public void allButtonPutsEveryFilterBack() {
        AppCompatCheckBox offlineBox = new AppCompatCheckBox(activity);
        AppCompatCheckBox closedBox = new AppCompatCheckBox(activity);
        Ref.ObjectRef<CompoundButton> closedCheck = new Ref.ObjectRef<>();
        closedCheck.element = closedBox;
        LinearLayout sortRow = new LinearLayout(activity);
        LinearLayout chips = new LinearLayout(activity);
        ArrayList<Button> sourceButtons = new ArrayList<>();
        Button all = new Button(activity);
        // The reset marks the source button whose tag is "all".
        all.setTag("all");
        sourceButtons.add(all);

        sort.element = 10;
        showClosed.element = false;
        showOffline.element = true;
        offlineBox.setChecked(true);
        source.element = "studio";
        topics.add("beach");
        apply();
        // Every filter is set at once: TOP 10 with closed hidden leaves "b" and "a", "studio"
        // leaves only "a", and topic "beach" removes that too, so the list is empty.
        assertTrue(ids().isEmpty());

        // The action is run through invoke() without any click, resetting every holder and box and
        // filtering again.
        new ModeResetAction(offlineBox, sort, showClosed, source, topics, sortRow, closedCheck, activity, search, raw,
                showOffline, cache, filtered, adapter, sourceButtons, chips).invoke();
        assertEquals(0, sort.element);
        assertTrue(showClosed.element);
        assertTrue(closedBox.isChecked());
        assertFalse(showOffline.element);
        assertFalse(offlineBox.isChecked());
        assertEquals("all", source.element);
        assertTrue(topics.isEmpty());
        // The topic chips are rebuilt in the chips row, which was empty before.
        assertTrue(chips.getChildCount() > 0);
        assertEquals(3, ids().size());
    }
}
