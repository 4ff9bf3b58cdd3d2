/*
 * Re-runs MainActivity.applyFilters on every edit of the search box, passing the same shared
 * holders the button listeners use. Only onTextChanged acts; the other two TextWatcher callbacks
 * are empty.
 */
package app.api;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.solvorio.MainActivity;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import kotlin.jvm.internal.Ref;

public final class TextChangeWatcher implements TextWatcher {
    public final EditText searchBox;
    public final Ref.ObjectRef queryState;
    public final Ref.BooleanRef resultsHolder;
    public final Ref.ObjectRef pageState;
    public final LinkedHashSet selectedKeys;
    public final Ref.IntRef sortState;
    public final Ref.BooleanRef filterHolder;
    public final LinkedHashMap cache;
    public final Ref.ObjectRef lastQuery;
    public final ScreenHelper helper;

    /**
     * Parameters come in a different order from the fields and from applyFilters, and several
     * share a type, so swapping two of them at a call site still compiles.
     */
    public TextChangeWatcher(Ref.BooleanRef resultsHolder, Ref.BooleanRef filterHolder, Ref.IntRef sortState, Ref.ObjectRef queryState, Ref.ObjectRef pageState, Ref.ObjectRef lastQuery, ScreenHelper helper, EditText searchBox, LinkedHashMap cache, LinkedHashSet selectedKeys) {
        this.resultsHolder = resultsHolder;
        this.filterHolder = filterHolder;
        this.sortState = sortState;
        this.queryState = queryState;
        this.pageState = pageState;
        this.lastQuery = lastQuery;
        this.helper = helper;
        this.searchBox = searchBox;
        this.cache = cache;
        this.selectedKeys = selectedKeys;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Runs once per text change, programmatic setText included, and unlike the click listeners
        // it does not hide the keyboard.
        MainActivity.applyFilters(this.searchBox, this.queryState, this.resultsHolder, this.pageState, this.selectedKeys, this.sortState, this.filterHolder, this.cache, this.lastQuery, this.helper);
    }
}
