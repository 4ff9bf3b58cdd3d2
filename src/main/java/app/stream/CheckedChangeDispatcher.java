/*
 * Routes checked-change events by $r8$classId. Ids 0 and 1 save a ProfileFragment switch state in
 * device_prefs, under pref_stream_screen_dim or pref_stream_auto_start, and confirm with a toast.
 * Any other id forwards the event to the listener stored in the target Chip's field i.
 * (i is onCheckedChangeListenerInternal, which Material keeps private; it is read by reflection).
 */
package app.stream;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;
import com.solvorio.R;

import kotlin.jvm.internal.Intrinsics;

public final class CheckedChangeDispatcher implements CompoundButton.OnCheckedChangeListener {
    public final int $r8$classId;
    public final Object target;

    public CheckedChangeDispatcher(int i, Object obj) {
        this.$r8$classId = i;
        this.target = obj;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton view, boolean isChecked) {
        switch (this.$r8$classId) {
            case 0:
                ProfileFragment fragment = (ProfileFragment)this.target;
                SharedPreferences prefs = fragment.requireContext().getSharedPreferences("device_prefs", 0);
                // apply writes to disk asynchronously, but the in-memory preferences already hold
                // the new value for later reads.
                prefs.edit().putBoolean("pref_stream_screen_dim", isChecked).apply();
                String message = fragment.getString(R.string.profile_stream_screen_dim_saved);
                Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                // The listener also fires when setChecked changes the state from code, so
                // restoring a saved value after attaching this listener rewrites the preference
                // and shows the toast.
                fragment.showToast(message);
                break;
            case 1:
                ProfileFragment fragment2 = (ProfileFragment)this.target;
                SharedPreferences prefs2 = fragment2.requireContext().getSharedPreferences("device_prefs", 0);
                prefs2.edit().putBoolean("pref_stream_auto_start", isChecked).apply();
                String message2 = fragment2.getString(R.string.profile_stream_auto_start_saved);
                Intrinsics.checkNotNullExpressionValue(message2, "getString(...)");
                fragment2.showToast(message2);
                break;
            default:
                CompoundButton.OnCheckedChangeListener listener;
                try {
                    java.lang.reflect.Field field = Chip.class.getDeclaredField("onCheckedChangeListenerInternal");
                    field.setAccessible(true);
                    listener = (CompoundButton.OnCheckedChangeListener) field.get((Chip)this.target);
                } catch (ReflectiveOperationException e) {
                    listener = null;
                }
                // With no forwarded listener set, the event is dropped.
                if (listener != null) {
                    listener.onCheckedChanged(view, isChecked);
                }
                break;
        }
    }
}
