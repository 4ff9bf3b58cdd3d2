/*
 * Handles a tap on one button in a row of selection buttons, each listener bound to one fixed key.
 * It hides the keyboard for the input box, then either hands off to allAction for the key "all" or
 * records the key in keyState and re-runs highlighting and filtering. The holders it passes to
 * MainActivity.applyFilters are the same kinds the mode toggle, selection toggle and text watcher
 * pass, so every control re-filters from one shared state.
 */
package app.api;

import android.view.View;
import android.widget.EditText;

import com.solvorio.MainActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public final class StreamSelectClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final EditText input;
    public final String selectedKey;
    public final Ref.ObjectRef allAction;
    public final Ref.ObjectRef keyState;
    public final ArrayList items;
    public final Ref.ObjectRef queryState;
    public final Ref.BooleanRef resultsHolder;
    public final LinkedHashSet selectedKeys;
    public final Ref.IntRef modeState;
    public final Ref.BooleanRef filterHolder;
    public final LinkedHashMap cache;
    public final Ref.ObjectRef lastQuery;
    public final ScreenHelper helper;

    public StreamSelectClickListener(MainActivity activity, EditText input, String selectedKey, Ref.ObjectRef allAction, Ref.ObjectRef keyState, ArrayList items, Ref.ObjectRef queryState, Ref.BooleanRef resultsHolder, LinkedHashSet selectedKeys, Ref.IntRef modeState, Ref.BooleanRef filterHolder, LinkedHashMap cache, Ref.ObjectRef lastQuery, ScreenHelper helper) {
        this.activity = activity;
        this.input = input;
        this.selectedKey = selectedKey;
        this.allAction = allAction;
        this.keyState = keyState;
        this.items = items;
        this.queryState = queryState;
        this.resultsHolder = resultsHolder;
        this.selectedKeys = selectedKeys;
        this.modeState = modeState;
        this.filterHolder = filterHolder;
        this.cache = cache;
        this.lastQuery = lastQuery;
        this.helper = helper;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = MainActivity.DEFAULT_FLAG;
        EditText input = this.input;
        MainActivity mainActivity = this.activity;
        mainActivity.hideKeyboard(input);
        String str = this.selectedKey;
        // The key "all" runs the Function0 stored in allAction.element and returns, so keyState keeps its
        // previous value and no filter pass runs here.
        if (str.equals("all")) {
            ((Function0) this.allAction.element).invoke();
            return;
        }
        // keyState is written before the two calls below so both receive the new key; tapping a
        // button bound to "x" sets keyState.element to "x" first.
        this.keyState.element = str;
        MainActivity.highlightSelectedButtons(this.items, this.keyState, mainActivity);
        MainActivity.applyFilters(input, this.queryState, this.resultsHolder, this.keyState, this.selectedKeys, this.modeState, this.filterHolder, this.cache, this.lastQuery, this.helper);
    }
}
