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

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

/*
 * Checkbox listener for the MainActivity search filters: hides the keyboard,
 * stores the inverted checked state and reapplies the filters. Both kinds behave the same.
 */
public final class FilterCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final MainActivity activity;
    public final EditText searchInput;
    public final S3.n_2 expandedFlag;
    public final S3.q_2 sourceFlag;
    public final S3.q_2 topicFlag;
    public final LinkedHashSet selectedTopics;
    public final S3.o_2 sourceOption;
    public final S3.n_2 topicOption;
    public final LinkedHashMap topicMap;
    public final S3.q_2 topicOptionFlag;
    public final ScreenHelper filterState;

    /**
     * Field names do not follow the parameter names: the first S3.n_2 goes to expandedFlag, the
     * second to topicOption, and the three S3.q_2 references go to sourceFlag, topicFlag and
     * topicOptionFlag in that order.
     */
    public FilterCheckListener(MainActivity mainActivity, EditText editText, S3.n_2 streamFilter, S3.q_2 mutableStreamRef, S3.q_2 mutableStreamRef2, LinkedHashSet linkedHashSet, S3.o_2 selectionSet, S3.n_2 streamFilter2, LinkedHashMap linkedHashMap, S3.q_2 mutableStreamRef3, ScreenHelper screenHelper, int kind) {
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
        S3.n_2 expandedFilters = this.expandedFlag;
        S3.q_2 selectedSources = this.sourceFlag;
        S3.q_2 selectedTopics = this.topicFlag;
        LinkedHashSet allSources = this.selectedTopics;
        S3.o_2 allTopicsTag = this.sourceOption;
        S3.n_2 hasTopicsTag = this.topicOption;
        LinkedHashMap selectedTopicCounts = this.topicMap;
        S3.q_2 topicsFiltersTint = this.topicOptionFlag;
        ScreenHelper map = this.filterState;
        switch (this.kind) {
            case 0: {
                int i = MainActivity.DEFAULT_FLAG;
                activity.hideKeyboard(searchInput);
                // The stored flag is the inverse of the box: checking it stores false and
                // unchecking it stores true, and this happens before applyFilters is called with
                // the holder.
                expandedFilters.a = !isChecked;
                MainActivity.applyFilters(searchInput, selectedSources, expandedFilters, selectedTopics, allSources, allTopicsTag, hasTopicsTag, selectedTopicCounts, topicsFiltersTint, map);
                break;
            }
            // This branch matches kind 0 exactly, so every kind value gives the same result.
            default: {
                int i = MainActivity.DEFAULT_FLAG;
                activity.hideKeyboard(searchInput);
                expandedFilters.a = !isChecked;
                MainActivity.applyFilters(searchInput, selectedSources, expandedFilters, selectedTopics, allSources, allTopicsTag, hasTopicsTag, selectedTopicCounts, topicsFiltersTint, map);
                break;
            }
        }
    }
}
