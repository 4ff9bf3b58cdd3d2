/*
 * One click handler class serves two screens: kind picks the branch, and the untyped owner,
 * payload, extra and view fields are cast to the types that branch needs, so objects of other
 * types make onClick throw a ClassCastException.
 */
package app.api;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import app.stream.MapFragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import com.solvorio.MainActivity;
import com.solvorio.R;

import java.util.LinkedHashSet;

/*
 * Shared click handler:
 * kind 0: MainActivity - hides the keyboard, toggles the filters panel and updates the toggle button label.
 * other kinds: MapFragment - stores the chosen source and topic filters, reapplies them and closes the dialog.
 */
public final class FilterClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;
    public final Object payload;
    public final Object extra;
    public final KeyEvent.Callback view;

    public FilterClickListener(Object owner, Object payload, Object extra, KeyEvent.Callback view, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
        this.extra = extra;
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        Object owner = this.owner;
        Object payload = this.payload;
        Object extra = this.extra;
        Object view = this.view;
        switch (this.kind) {
            case 0: {
                int i = MainActivity.DEFAULT_FLAG;
                ((MainActivity) owner).hideKeyboard((EditText) payload);
                ScrollView filtersScrollView = (ScrollView) extra;
                // Any state other than VISIBLE, such as GONE or INVISIBLE, counts as hidden, so a
                // click on a hidden panel shows it; 8 is View.GONE.
                boolean willShow = (filtersScrollView.getVisibility() != View.VISIBLE);
                filtersScrollView.setVisibility(willShow ? View.VISIBLE : 8);
                // The label names what the next click will do: collapse while the panel is shown,
                // expand while it is hidden.
                int textResId = willShow ? R.string.search_collapse_filters : R.string.search_expand_filters;
                ((Button) view).setText(textResId);
                break;
            }
            default: {
                // Only element 0 of the String array is read as the new source filter.
                String source = ((String[]) payload)[0];
                MapFragment mapFragment = (MapFragment) owner;
                mapFragment.sourceFilter = source;
                LinkedHashSet newTopics = (LinkedHashSet) extra;
                // The existing set is cleared and refilled rather than replaced, so the
                // topicFilter object stays the same and takes the LinkedHashSet's order.
                mapFragment.topicFilter.clear();
                mapFragment.topicFilter.addAll(newTopics);

                // Both values are written only after the fields are updated, each through its own
                // apply() on "device_prefs"; the topic set is stored as the text String.join builds
                // with a "," separator.
                mapFragment.requireContext().getSharedPreferences("device_prefs", 0).edit()
                    .putString("switchcam_map_source_filter", mapFragment.sourceFilter).apply();
                mapFragment.requireContext().getSharedPreferences("device_prefs", 0).edit()
                    .putString("switchcam_map_topic_filter", String.join(",", mapFragment.topicFilter)).apply();

                mapFragment.updateFilterTint();
                mapFragment.applyFilters(null);
                ((BottomSheetDialog) view).dismiss();
                break;
            }
        }
    }
}
