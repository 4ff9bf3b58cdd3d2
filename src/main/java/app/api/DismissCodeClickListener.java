/*
 * Marks an update code as dismissed by setting dismissed_code_ plus the code to true in
 * app_update_prefs on click; for example, code 42 sets dismissed_code_42.
 */
package app.api;

import android.content.DialogInterface;

import com.solvorio.MainActivity;

public final class DismissCodeClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int code;

    public DismissCodeClickListener(MainActivity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.getSharedPreferences("app_update_prefs", MainActivity.MODE_PRIVATE)
                .edit().putBoolean("dismissed_code_" + code, true).apply();
    }
}
