/*
 * Runs one of three deferred actions chosen by kind, with four Object fields whose types depend on
 * that kind. Kind 0 opens the viewer through MapFragment.showViewer. Kind 1 starts a
 * RemoveFavoriteTask in the map view's lifecycle scope. Any other kind toggles a topic in the
 * profile's stream topic list and saves it.
 */
package app.stream;

import android.content.Context;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;

import com.solvorio.R;

import app.api.Favorite;
import app.api.FavoritesRepository;
import app.api.StreamListItem;
import app.map.Topic;
import app.map.TopicCatalog;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class TopicToggleAction implements Function0<Unit> {
    /**
     * Field names do not match every use: in the toggle branch owner is the ArrayList of selected
     * topic ids and prefs is the ProfileFragment, while kind 1 passes a FavoritesRepository in
     * context and a StreamListItem in prefs.
     */
    public final Object context;
    public final int kind;
    public final Object owner;
    public final Object prefs;
    public final Object topic;

    public TopicToggleAction(Object obj, Object obj2, Object obj3, Object obj4, int i) {
        this.kind = i;
        this.owner = obj;
        this.topic = obj2;
        this.context = obj3;
        this.prefs = obj4;
    }

    @Override
    public final Unit invoke() {
        List<String> normalizeTopics;
        switch (this.kind) {
            case 0:
                ((MapFragment) this.owner).showViewer((String) this.topic, (String) this.context, (Function2) this.prefs);
                return Unit.INSTANCE;
            case 1:
                MapFragment mapFragment = (MapFragment) this.owner;
                LifecycleOwner viewLifecycleOwner = mapFragment.getViewLifecycleOwner();
                Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner, "getViewLifecycleOwner(...)");
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(viewLifecycleOwner), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new RemoveFavoriteTask((Favorite) this.topic, (FavoritesRepository) this.context, (StreamListItem) this.prefs, mapFragment, null));
                return Unit.INSTANCE;
            default:
                Topic topic = (Topic) this.topic;
                Object obj = this.prefs;
                Object obj2 = this.owner;
                ArrayList arrayList = (ArrayList) obj2;
                // Removing is always allowed, but adding is refused with a hint toast once three
                // ids are held; with [a, b, c], a tap on d shows the toast and leaves the list and
                // preferences unchanged.
                int indexOf2 = arrayList.indexOf(topic.id);
                Context context = (Context) this.context;
                if (indexOf2 >= 0) {
                    arrayList.remove(indexOf2);
                    normalizeTopics = TopicCatalog.normalizeTopics(arrayList);
                    // The normalized list is stored as a string built by CollectionsKt.joinToString with a ","
                    // separator in the private device_prefs preferences; apply() saves
                    // asynchronously, and the profile list is redrawn right after.
                    context.getSharedPreferences("device_prefs", 0).edit().putString("switchcam_stream_topics", CollectionsKt.joinToString(normalizeTopics, ",", "", "", -1, "...", null)).apply();
                    ((ProfileFragment) obj).renderStreamTopics();
                } else if (arrayList.size() >= 3) {
                    Toast.makeText(context, R.string.profile_stream_topics_hint, 0).show();
                } else {
                    arrayList.add(topic.id);
                    normalizeTopics = TopicCatalog.normalizeTopics(arrayList);
                    context.getSharedPreferences("device_prefs", 0).edit().putString("switchcam_stream_topics", CollectionsKt.joinToString(normalizeTopics, ",", "", "", -1, "...", null)).apply();
                    ((ProfileFragment) obj).renderStreamTopics();
                }
                return Unit.INSTANCE;
        }
    }
}
