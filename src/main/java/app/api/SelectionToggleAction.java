/*
 * Toggle action for one Topic in a multi-select set, run through Function0.invoke(). It flips the topic's
 * id in selectedKeys, redraws the selection views, then re-applies filters with the same shared
 * holders the other controls use. The value returned is Unit.INSTANCE.
 */
package app.api;

import android.widget.EditText;
import android.widget.LinearLayout;

import com.solvorio.MainActivity;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;
import app.map.Topic;

public final class SelectionToggleAction implements Function0<Unit> {
    public final LinkedHashSet selectedKeys;
    public final Topic item;
    public final LinearLayout container;
    public final MainActivity activity;
    public final EditText searchBox;
    public final Ref.ObjectRef filterState;
    public final Ref.BooleanRef adapterHolder;
    public final Ref.ObjectRef stateHolder;
    public final Ref.IntRef modeState;
    public final Ref.BooleanRef countHolder;
    public final LinkedHashMap cache;
    public final Ref.ObjectRef selectionState;
    public final ScreenHelper helper;

    public SelectionToggleAction(LinkedHashSet selectedKeys, Topic item, LinearLayout container, MainActivity activity, EditText searchBox, Ref.ObjectRef filterState, Ref.BooleanRef adapterHolder, Ref.ObjectRef stateHolder, Ref.IntRef modeState, Ref.BooleanRef countHolder, LinkedHashMap cache, Ref.ObjectRef selectionState, ScreenHelper helper) {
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
    public final Unit invoke() {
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
        MainActivity.addTopicChips(this.container, this.activity, linkedHashSet, this.searchBox, this.filterState, this.adapterHolder, this.stateHolder, this.modeState, this.countHolder, this.cache, this.selectionState, this.helper);
        MainActivity.applyFilters(this.searchBox, this.filterState, this.adapterHolder, this.stateHolder, linkedHashSet, this.modeState, this.countHolder, this.cache, this.selectionState, this.helper);
        return Unit.INSTANCE;
    }
}
