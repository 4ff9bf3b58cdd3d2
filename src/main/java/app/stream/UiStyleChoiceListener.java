/*
 * Handles a pick in one of two single-choice style dialogs, chosen by mode. The tapped index is
 * looked up in $values and the entry is checked against the allowed set in UiOptions. The value is
 * then written to the device_prefs shared preferences. After that the fragment refreshes its
 * labels, shows a toast and closes the dialog, and a hosting MainActivity is recreated so the new
 * style takes effect.
 */
package app.stream;

import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.solvorio.MainActivity;
import com.solvorio.R;

import app.api.UiOptions;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Mode 0 saves the UI style, any other mode saves the bottom bar style.
 */
public final class UiStyleChoiceListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final List $values;
    public final Context context;
    public final ProfileFragment fragment;

    public UiStyleChoiceListener(List list, Context context, ProfileFragment fragment, int i) {
        this.mode = i;
        this.$values = list;
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity mainActivity = null;
        switch (this.mode) {
            case 0: {
                // When getOrNull yields null, nothing is saved, no toast appears and the dialog
                // stays open.
                String selected = (String) CollectionsKt.getOrNull(this.$values, which);
                if (selected != null) {
                    List list = UiOptions.STYLES;
                    // A value not found in STYLES is replaced by "native" rather than rejected, so
                    // this branch only ever stores a listed style or that default.
                    if (!UiOptions.STYLES.contains(selected)) {
                        selected = "native";
                    }
                    // apply writes to disk in the background, but the in-memory preferences
                    // already hold the new value, so reads made right after, such as in the
                    // recreated activity, see it.
                    this.context.getSharedPreferences("device_prefs", 0)
                            .edit()
                            .putString("switchcam_ui_style", selected)
                            .apply();
                    this.fragment.updateUiStyleLabels();
                    String string = this.fragment.getString(R.string.profile_ui_style_saved);
                    this.fragment.showToast(string);
                    dialog.dismiss();
                    // Recreation comes last, after the labels, toast and dismissal; if the host is
                    // not a MainActivity, no recreation happens.
                    FragmentActivity activity = this.fragment.getActivity();
                    if (activity instanceof MainActivity) {
                        mainActivity = (MainActivity) activity;
                    }
                    if (mainActivity != null) {
                        mainActivity.recreate();
                    }
                }
                return;
            }
            default: {
                String selected = (String) CollectionsKt.getOrNull(this.$values, which);
                if (selected != null) {
                    List list = UiOptions.STYLES;
                    // This branch checks against BOTTOM_MODES, falls back to "cradle" and stores
                    // under switchcam_ui_bottom instead.
                    if (!UiOptions.BOTTOM_MODES.contains(selected)) {
                        selected = "cradle";
                    }
                    this.context.getSharedPreferences("device_prefs", 0)
                            .edit()
                            .putString("switchcam_ui_bottom", selected)
                            .apply();
                    this.fragment.updateUiStyleLabels();
                    String string = this.fragment.getString(R.string.profile_ui_bottom_saved);
                    this.fragment.showToast(string);
                    dialog.dismiss();
                    FragmentActivity activity = this.fragment.getActivity();
                    if (activity instanceof MainActivity) {
                        mainActivity = (MainActivity) activity;
                    }
                    if (mainActivity != null) {
                        mainActivity.recreate();
                    }
                }
                return;
            }
        }
    }
}
