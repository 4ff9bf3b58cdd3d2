/*
 * Toggle action for one Topic in a multi-select set, run through R3.a_2.a(). It flips the topic's
 * id in selectedKeys, redraws the selection views, then re-applies filters with the same shared
 * holders the other controls use. The value returned is C3.l_2.a.
 */
package app.api;

import android.widget.EditText;
import android.widget.LinearLayout;

import com.solvorio.MainActivity;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import S3.n_2;
import S3.o_2;
import S3.q_2;
import app.map.Topic;

public final class SelectionToggleAction implements R3.a_2 {
    public final LinkedHashSet selectedKeys;
    public final Topic item;
    public final LinearLayout container;
    public final MainActivity activity;
    public final EditText searchBox;
    public final q_2 filterState;
    public final n_2 adapterHolder;
    public final q_2 stateHolder;
    public final o_2 modeState;
    public final n_2 countHolder;
    public final LinkedHashMap cache;
    public final q_2 selectionState;
    public final ScreenHelper helper;

    public SelectionToggleAction(LinkedHashSet selectedKeys, Topic item, LinearLayout container, MainActivity activity, EditText searchBox, q_2 filterState, n_2 adapterHolder, q_2 stateHolder, o_2 modeState, n_2 countHolder, LinkedHashMap cache, q_2 selectionState, ScreenHelper helper) {
        this.selectedKeys = selectedKeys;
        this.item = item;
        this.container = container;
        this.activity = activity;
        this.searchBox = searchBox;
        this.filterState = filterState;
        this.adapterHolder = adapterHolder;
        this.stateHolder = stateHolder;
        this.modeState = modeState;
        this.countHolder = countHolder;
        this.cache = cache;
        this.selectionState = selectionState;
        this.helper = helper;
    }

    @Override
    public final Object a() {
        int i = MainActivity.DEFAULT_FLAG;
        String str = this.item.id;
        LinkedHashSet linkedHashSet = this.selectedKeys;
        // Because the set keeps insertion order, deselecting and reselecting an id moves it to the
        // end: with ids [a, b], toggling a twice gives [b, a].
        if (linkedHashSet.contains(str)) {
            linkedHashSet.remove(str);
        } else {
            linkedHashSet.add(str);
        }
        // Views are refreshed before filtering, and both run after the set has changed so they see
        // the new selection. searchBox and filterState fill the slots where other listeners pass
        // input and queryState.
        MainActivity.refreshSelectionViews(this.container, this.activity, linkedHashSet, this.searchBox, this.filterState, this.adapterHolder, this.stateHolder, this.modeState, this.countHolder, this.cache, this.selectionState, this.helper);
        MainActivity.applyFilters(this.searchBox, this.filterState, this.adapterHolder, this.stateHolder, linkedHashSet, this.modeState, this.countHolder, this.cache, this.selectionState, this.helper);
        return C3.l_2.a;
    }
}
