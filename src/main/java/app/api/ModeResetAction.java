/*
 * The search sheet's "All" source button (run by StreamSelectClickListener through the shared
 * resetMode holder): puts every filter back to the state the sheet opens with. The TOP mode is
 * switched off and the TOP buttons restyled, closed streams are shown again and their box
 * checked, the offline-only box is cleared, the source goes back to "all" and is highlighted, the
 * topic selection is emptied and the chips rebuilt, and the list is filtered again. The search
 * text is kept.
 */
package app.api;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.solvorio.MainActivity;
import com.solvorio.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

public final class ModeResetAction implements Function0<Unit> {
    public final AppCompatCheckBox offlineCheck;
    public final Ref.IntRef selectedSort;
    public final Ref.BooleanRef showClosed;
    public final Ref.ObjectRef<String> selectedSource;
    public final LinkedHashSet<String> selectedTopics;
    public final LinearLayout sortRow;
    public final Ref.ObjectRef<CompoundButton> closedCheck;
    public final MainActivity activity;
    public final EditText searchEdit;
    public final Ref.ObjectRef<List<StreamListItem>> rawStreams;
    public final Ref.BooleanRef showOffline;
    public final LinkedHashMap<String, Double> cache;
    public final Ref.ObjectRef<List<StreamListItem>> filteredStreams;
    public final ScreenHelper adapter;
    public final ArrayList<Button> sourceButtons;
    public final LinearLayout topicChipsRow;

    public ModeResetAction(AppCompatCheckBox offlineCheck, Ref.IntRef selectedSort, Ref.BooleanRef showClosed,
                           Ref.ObjectRef<String> selectedSource, LinkedHashSet<String> selectedTopics,
                           LinearLayout sortRow, Ref.ObjectRef<CompoundButton> closedCheck, MainActivity activity,
                           EditText searchEdit, Ref.ObjectRef<List<StreamListItem>> rawStreams,
                           Ref.BooleanRef showOffline, LinkedHashMap<String, Double> cache,
                           Ref.ObjectRef<List<StreamListItem>> filteredStreams, ScreenHelper adapter,
                           ArrayList<Button> sourceButtons, LinearLayout topicChipsRow) {
        this.offlineCheck = offlineCheck;
        this.selectedSort = selectedSort;
        this.showClosed = showClosed;
        this.selectedSource = selectedSource;
        this.selectedTopics = selectedTopics;
        this.sortRow = sortRow;
        this.closedCheck = closedCheck;
        this.activity = activity;
        this.searchEdit = searchEdit;
        this.rawStreams = rawStreams;
        this.showOffline = showOffline;
        this.cache = cache;
        this.filteredStreams = filteredStreams;
        this.adapter = adapter;
        this.sourceButtons = sourceButtons;
        this.topicChipsRow = topicChipsRow;
    }

    @Override
    public final Unit invoke() {
        // The holders are set first, so the checkbox listeners that setChecked may fire already
        // filter with the reset state.
        selectedSort.element = 0;
        showClosed.element = true;
        showOffline.element = false;
        selectedSource.element = "all";
        selectedTopics.clear();
        for (int i = 0; i < sortRow.getChildCount(); i++) {
            View child = sortRow.getChildAt(i);
            child.setAlpha(0.85f);
            child.setBackground(activity.getDrawable(R.drawable.btn_secondary));
        }
        if (closedCheck.element != null) closedCheck.element.setChecked(true);
        offlineCheck.setChecked(false);
        MainActivity.highlightSelectedButtons(sourceButtons, selectedSource, activity);
        MainActivity.addTopicChips(topicChipsRow, activity, selectedTopics, searchEdit, rawStreams, showClosed,
                selectedSource, selectedSort, showOffline, cache, filteredStreams, adapter);
        MainActivity.applyFilters(searchEdit, rawStreams, showClosed, selectedSource, selectedTopics, selectedSort,
                showOffline, cache, filteredStreams, adapter);
        return Unit.INSTANCE;
    }
}
