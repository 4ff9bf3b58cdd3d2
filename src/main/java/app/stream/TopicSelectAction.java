/*
 * Toggles one topic in the filter sheet's selected set and redraws the topic list from that set.
 */
package app.stream;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.LinkedHashSet;

import app.api.AppUiPalette;
import app.map.Topic;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class TopicSelectAction implements Function0<Object> {
    public final Context context;
    public final float density;
    public final int gap;
    public final LinearLayout container;
    public final AppUiPalette owner;
    public final Topic topic;
    public final LinkedHashSet topics;

    public TopicSelectAction(LinkedHashSet linkedHashSet, Topic topic, LinearLayout linearLayout, Context context, AppUiPalette appUiPalette, int i, float f) {
        this.topics = linkedHashSet;
        this.topic = topic;
        this.container = linearLayout;
        this.context = context;
        this.owner = appUiPalette;
        this.gap = i;
        this.density = f;
    }

    @Override
    public final Object invoke() {
        LinkedHashSet linkedHashSet = this.topics;
        // An id already in the set is removed, otherwise it is added with no limit on count;
        // LinkedHashSet keeps insertion order, so an id removed and selected again moves to the
        // end.
        if (linkedHashSet.contains(this.topic.id)) {
            linkedHashSet.remove(this.topic.id);
        } else {
            linkedHashSet.add(this.topic.id);
        }
        // The rebuild uses the same container and set, so the rows reflect the new state.
        MapFragment.buildTopicList(this.density, this.gap, this.owner, this.context, this.container, linkedHashSet);
        return Unit.INSTANCE;
    }
}
