/*
 * Handles a tap on one source row in the filter sheet: it writes its key into the shared
 * one-element array, then passes all rows and that array to styleTopicChips so their look follows
 * the new choice.
 */
package app.stream;

import android.view.View;

import app.api.AppUiPalette;

import java.util.ArrayList;

public final class SourceFilterClick implements View.OnClickListener {
    public final float density;
    public final AppUiPalette owner;
    public final String[] sources;
    public final String topic;
    public final ArrayList topics;

    public SourceFilterClick(String[] strArr, String str, ArrayList arrayList, AppUiPalette appUiPalette, float f) {
        this.sources = strArr;
        this.topic = str;
        this.topics = arrayList;
        this.owner = appUiPalette;
        this.density = f;
    }

    @Override
    public final void onClick(View view) {
        this.sources[0] = this.topic;
        MapFragment.styleTopicChips(this.topics, this.sources, this.owner, this.density);
    }
}
