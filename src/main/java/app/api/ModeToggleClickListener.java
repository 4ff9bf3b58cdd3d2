/*
 * Toggles one mode value shared through modeState from a row of buttons, restyles every button in
 * the row, then re-runs MainActivity.applyFilters with the shared filter state. Each listener owns
 * one targetMode and the button that stands for it. Styling compares each child against that
 * button, so only the tapped button can end up highlighted. The keyboard is hidden first on every
 * tap.
 */
package app.api;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.solvorio.MainActivity;
import com.solvorio.R;

import kotlin.jvm.internal.Ref;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public final class ModeToggleClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final EditText input;
    public final Ref.IntRef modeState;
    public final int targetMode;
    public final LinearLayout container;
    public final Button activeButton;
    public final Ref.ObjectRef queryState;
    public final Ref.BooleanRef resultsHolder;
    public final Ref.ObjectRef pageState;
    public final LinkedHashSet selectedKeys;
    public final Ref.BooleanRef filterHolder;
    public final LinkedHashMap cache;
    public final Ref.ObjectRef lastQuery;
    public final ScreenHelper helper;

    public ModeToggleClickListener(MainActivity activity, EditText input, Ref.IntRef modeState, int targetMode, LinearLayout container, Button activeButton, Ref.ObjectRef queryState, Ref.BooleanRef resultsHolder, Ref.ObjectRef pageState, LinkedHashSet selectedKeys, Ref.BooleanRef filterHolder, LinkedHashMap cache, Ref.ObjectRef lastQuery, ScreenHelper helper) {
        this.activity = activity;
        this.input = input;
        this.modeState = modeState;
        this.targetMode = targetMode;
        this.container = container;
        this.activeButton = activeButton;
        this.queryState = queryState;
        this.resultsHolder = resultsHolder;
        this.pageState = pageState;
        this.selectedKeys = selectedKeys;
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
        Ref.IntRef selectionSet = this.modeState;
        int value = selectionSet.element;
        int mode = this.targetMode;
        // Selecting the active mode again switches it off
        selectionSet.element = value == mode ? 0 : mode;
        LinearLayout linearLayout = this.container;
        for (int index = 0; index < linearLayout.getChildCount(); index++) {
            View childAt = linearLayout.getChildAt(index);
            // getChildAt returns null only for an index out of range, which the loop bound rules
            // out unless the row changes during the loop; the throw stops styling at that point.
            if (childAt == null) {
                throw new IndexOutOfBoundsException();
            }
            // When the mode was just switched off (element is 0), every child, this button included,
            // gets the secondary drawable at 0.85 alpha. Otherwise only activeButton gets full
            // alpha and the primary drawable.
            boolean active = selectionSet.element != 0 && childAt == this.activeButton;
            childAt.setAlpha(active ? 1.0f : 0.85f);
            childAt.setBackground(mainActivity.getDrawable(active ? R.drawable.btn_primary : R.drawable.btn_secondary));
        }
        MainActivity.applyFilters(this.input, this.queryState, this.resultsHolder, this.pageState, this.selectedKeys, this.modeState, this.filterHolder, this.cache, this.lastQuery, this.helper);
    }
}
