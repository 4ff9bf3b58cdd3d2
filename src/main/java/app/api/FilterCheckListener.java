/*
 * Reacts to a checkbox toggle on the MainActivity search screen by writing one boolean holder and
 * handing all the captured filter state to MainActivity.applyFilters. The constructor only stores
 * its arguments, so the fields point at the passed objects themselves, and a write through them is
 * seen by every other holder of the same objects.
 */
package app.api;

import android.widget.CompoundButton;
import android.widget.EditText;

import com.solvorio.MainActivity;

import kotlin.jvm.internal.Ref;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

/*
 * Checkbox listener for the MainActivity search filters: hides the keyboard,
 * stores the checked state and reapplies the filters. Both kinds behave the same.
 */
public final class FilterCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final MainActivity activity;
    public final EditText searchInput;
    public final Ref.BooleanRef expandedFlag;
    public final Ref.ObjectRef sourceFlag;
    public final Ref.ObjectRef topicFlag;
    public final LinkedHashSet selectedTopics;
    public final Ref.IntRef sourceOption;
    public final Ref.BooleanRef topicOption;
    public final LinkedHashMap topicMap;
    public final Ref.ObjectRef topicOptionFlag;
    public final ScreenHelper filterState;

    /**
     * Field names do not follow the parameter names: the first Ref.BooleanRef goes to expandedFlag, the
     * second to topicOption, and the three Ref.ObjectRef references go to sourceFlag, topicFlag and
     * topicOptionFlag in that order.
     */
    public FilterCheckListener(MainActivity mainActivity, EditText editText, Ref.BooleanRef streamFilter, Ref.ObjectRef mutableStreamRef, Ref.ObjectRef mutableStreamRef2, LinkedHashSet linkedHashSet, Ref.IntRef selectionSet, Ref.BooleanRef streamFilter2, LinkedHashMap linkedHashMap, Ref.ObjectRef mutableStreamRef3, ScreenHelper screenHelper, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.searchInput = editText;
        this.expandedFlag = streamFilter;
        this.sourceFlag = mutableStreamRef;
        this.topicFlag = mutableStreamRef2;
        this.selectedTopics = linkedHashSet;
        this.sourceOption = selectionSet;
        this.topicOption = streamFilter2;
        this.topicMap = linkedHashMap;
        this.topicOptionFlag = mutableStreamRef3;
        this.filterState = screenHelper;
    }

    @Override
    public final void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
        MainActivity activity = this.activity;
        EditText searchInput = this.searchInput;
        // The locals rename the fields again, for example the selectedTopics field becomes
        // allSources and sourceOption becomes allTopicsTag; the arguments to applyFilters follow
        // field order, not these names.
        Ref.BooleanRef expandedFilters = this.expandedFlag;
        Ref.ObjectRef selectedSources = this.sourceFlag;
        Ref.ObjectRef selectedTopics = this.topicFlag;
        LinkedHashSet allSources = this.selectedTopics;
        Ref.IntRef allTopicsTag = this.sourceOption;
        Ref.BooleanRef hasTopicsTag = this.topicOption;
        LinkedHashMap selectedTopicCounts = this.topicMap;
        Ref.ObjectRef topicsFiltersTint = this.topicOptionFlag;
        ScreenHelper map = this.filterState;
        switch (this.kind) {
            case 0: {
                int i = MainActivity.DEFAULT_FLAG;
                activity.hideKeyboard(searchInput);
                // The stored flag follows the box, and it is written before applyFilters is called
                // with the holder.
                expandedFilters.element = isChecked;
                MainActivity.applyFilters(searchInput, selectedSources, expandedFilters, selectedTopics, allSources, allTopicsTag, hasTopicsTag, selectedTopicCounts, topicsFiltersTint, map);
                break;
            }
            // This branch matches kind 0 exactly, so every kind value gives the same result.
            default: {
                int i = MainActivity.DEFAULT_FLAG;
                activity.hideKeyboard(searchInput);
                expandedFilters.element = isChecked;
                MainActivity.applyFilters(searchInput, selectedSources, expandedFilters, selectedTopics, allSources, allTopicsTag, hasTopicsTag, selectedTopicCounts, topicsFiltersTint, map);
                break;
            }
        }
    }
}
