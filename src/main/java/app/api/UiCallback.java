/*
 * Turns a (Boolean, String) callback into UI feedback on MainActivity, chosen by kind. Kind 0
 * shows a long toast when the flag is false. Kind 1 posts a MultiTaskRunnable to the UI thread,
 * and kind 2 and any other kind post a ToastNotifier (variant 1 or 0). Every branch returns Unit.
 */
package app.api;

import android.widget.Toast;

import com.solvorio.MainActivity;
import com.solvorio.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class UiCallback implements Function2<Boolean, String, Unit> {
    public final int kind;
    public final MainActivity activity;

    public UiCallback(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Unit invoke(Boolean first, String second) {
        Unit unit = Unit.INSTANCE;
        MainActivity activity = this.activity;
        int kind = this.kind;
        boolean flag = (Boolean) first;
        // payload is cast for every kind, so a non-String second argument fails even where only
        // the flag is used; only kind 1 passes it on.
        String payload = (String) second;
        switch (kind) {
            case 0:
                {
                    int defaultFlag = MainActivity.DEFAULT_FLAG;
                    // The toast is skipped once the activity is finishing or destroyed. The value
                    // 1 is Toast.LENGTH_LONG.
                    if (!flag && !activity.isFinishing() && !activity.isDestroyed()) {
                        Toast.makeText(activity, R.string.shared_stream_missing, 1).show();
                    }
                    return unit;
                }
            case 1:
                {
                    int defaultFlag = MainActivity.DEFAULT_FLAG;
                    activity.runOnUiThread(new MultiTaskRunnable(flag, payload, activity));
                    return unit;
                }
            case 2:
                {
                    int defaultFlag = MainActivity.DEFAULT_FLAG;
                    activity.runOnUiThread(new ToastNotifier(flag, activity, 1));
                    return unit;
                }
            default:
                {
                    int defaultFlag = MainActivity.DEFAULT_FLAG;
                    activity.runOnUiThread(new ToastNotifier(flag, activity, 0));
                    return unit;
                }
        }
    }
}
