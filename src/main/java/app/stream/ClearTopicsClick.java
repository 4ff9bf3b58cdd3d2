/*
 * Clears every selected topic in the filter sheet and redraws the topic list.
 */
package app.stream;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import app.api.AppUiPalette;

import java.util.LinkedHashSet;

public final class ClearTopicsClick implements View.OnClickListener {
    public final Context context;
    public final LinearLayout container;
    public final float density;
    public final int gap;
    public final AppUiPalette owner;
    public final LinkedHashSet topics;

    public ClearTopicsClick(float f, int i, AppUiPalette appUiPalette, Context context, LinearLayout linearLayout, LinkedHashSet linkedHashSet) {
        this.topics = linkedHashSet;
        this.container = linearLayout;
        this.context = context;
        this.owner = appUiPalette;
        this.gap = i;
        this.density = f;
    }

    @Override
    public final void onClick(View view) {
        // This is the same set instance the sheet's Apply listener holds, so clearing here empties
        // the selection Apply will see; the list is then rebuilt so the rows match the empty set.
        this.topics.clear();
        MapFragment.buildTopicList(this.density, this.gap, this.owner, this.context, this.container, this.topics);
    }
}
