/*
 * Dialog click listener whose mode comes from the constructor: the one taking a StreamFragment
 * sets mode 1, and the one taking SharedPreferences sets mode 0. owner holds that object for the
 * matching cast in onClick.
 */
package app.stream;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.os.LocaleListCompat;

/**
 * Mode 0 stores and applies the chosen language tag; mode 1 requests the listed permissions.
 */
public final class LanguageChoiceListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object owner;
    public final String[] items;

    public LanguageChoiceListener(StreamFragment streamFragment, String[] strArr) {
        this.mode = 1;
        this.owner = streamFragment;
        this.items = strArr;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0: {
                // which indexes items directly, so items must line up with the dialog's entries.
                String tag = this.items[which];
                ((SharedPreferences) this.owner).edit().putString("language", tag).apply();
                dialog.dismiss();
                LocaleListCompat languages;
                // An empty tag maps to the empty locale list instead of being parsed by forLanguageTags.
                if (tag.length() == 0) {
                    languages = LocaleListCompat.getEmptyLocaleList();
                } else {
                    languages = LocaleListCompat.forLanguageTags(tag);
                }
                AppCompatDelegate.setApplicationLocales(languages);
                return;
            }
            default:
                // This branch ignores which and requests every permission in items at once.
                ActivityCompat.requestPermissions(((StreamFragment) this.owner).requireActivity(), this.items, 1001);
                return;
        }
    }

    public LanguageChoiceListener(String[] strArr, SharedPreferences prefs) {
        this.mode = 0;
        this.items = strArr;
        this.owner = prefs;
    }
}
