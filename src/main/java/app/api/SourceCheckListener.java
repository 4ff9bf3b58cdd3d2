/*
 * Unlike FilterCheckListener, this listener does not hide the keyboard before it runs the filter
 * pass.
 */
package app.api;

import android.widget.CompoundButton;
import android.widget.EditText;

import com.solvorio.MainActivity;

import kotlin.jvm.internal.Ref;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

/*
 * Checkbox listener that stores the checked state and reapplies the MainActivity filters.
 */
public final class SourceCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final Ref.BooleanRef sourceFlag;
    public final EditText searchInput;
    public final Ref.ObjectRef sourceOption;
    public final Ref.BooleanRef expandedFlag;
    public final Ref.ObjectRef topicOption;
    public final LinkedHashSet selectedTopics;
    public final Ref.IntRef topicFlagOption;
    public final LinkedHashMap topicMap;
    public final Ref.ObjectRef topicOptionFlag;
    public final ScreenHelper filterState;

    /**
     * The parameters arrive in a different order from the fields: the two Ref.BooleanRef values become
     * sourceFlag and expandedFlag, the Ref.IntRef becomes topicFlagOption, and the Ref.ObjectRef references
     * fill sourceOption, topicOption and topicOptionFlag.
     */
    public SourceCheckListener(Ref.BooleanRef streamFilter, Ref.BooleanRef streamFilter2, Ref.IntRef selectionSet, Ref.ObjectRef mutableStreamRef, Ref.ObjectRef mutableStreamRef2, Ref.ObjectRef mutableStreamRef3, ScreenHelper screenHelper, EditText editText, LinkedHashMap linkedHashMap, LinkedHashSet linkedHashSet) {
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
        this.sourceFlag.element = isChecked;
        MainActivity.applyFilters(this.searchInput, this.sourceOption, this.expandedFlag, this.topicOption, this.selectedTopics, this.topicFlagOption, this.sourceFlag, this.topicMap, this.topicOptionFlag, this.filterState);
    }
}
