/*
 * Unlike FilterCheckListener, this listener does not hide the keyboard before it runs the filter
 * pass.
 */
package app.api;

import android.widget.CompoundButton;
import android.widget.EditText;

import com.solvorio.MainActivity;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

/*
 * Checkbox listener that stores the checked state and reapplies the MainActivity filters.
 */
public final class SourceCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final S3.n_2 sourceFlag;
    public final EditText searchInput;
    public final S3.q_2 sourceOption;
    public final S3.n_2 expandedFlag;
    public final S3.q_2 topicOption;
    public final LinkedHashSet selectedTopics;
    public final S3.o_2 topicFlagOption;
    public final LinkedHashMap topicMap;
    public final S3.q_2 topicOptionFlag;
    public final ScreenHelper filterState;

    /**
     * The parameters arrive in a different order from the fields: the two S3.n_2 values become
     * sourceFlag and expandedFlag, the S3.o_2 becomes topicFlagOption, and the S3.q_2 references
     * fill sourceOption, topicOption and topicOptionFlag.
     */
    public SourceCheckListener(S3.n_2 streamFilter, S3.n_2 streamFilter2, S3.o_2 selectionSet, S3.q_2 mutableStreamRef, S3.q_2 mutableStreamRef2, S3.q_2 mutableStreamRef3, ScreenHelper screenHelper, EditText editText, LinkedHashMap linkedHashMap, LinkedHashSet linkedHashSet) {
        this.sourceFlag = streamFilter;
        this.searchInput = editText;
        this.sourceOption = mutableStreamRef;
        this.expandedFlag = streamFilter2;
        this.topicOption = mutableStreamRef2;
        this.selectedTopics = linkedHashSet;
        this.topicFlagOption = selectionSet;
        this.topicMap = linkedHashMap;
        this.topicOptionFlag = mutableStreamRef3;
        this.filterState = screenHelper;
    }

    @Override
    public final void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
        int i = MainActivity.DEFAULT_FLAG;
        // The checked state is stored as is, not inverted, and the flag written here is passed as
        // the seventh applyFilters argument rather than the third.
        this.sourceFlag.a = isChecked;
        MainActivity.applyFilters(this.searchInput, this.sourceOption, this.expandedFlag, this.topicOption, this.selectedTopics, this.topicFlagOption, this.sourceFlag, this.topicMap, this.topicOptionFlag, this.filterState);
    }
}
