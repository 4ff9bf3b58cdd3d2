/*
 * Bundles three unrelated deferred actions in one Runnable, picked by kind. Kind 0 shows a toast
 * on a MainActivity when a stream could not be opened. Kind 1 restores the screen after a
 * MapFragment viewer closes. Any other kind sets up the notification delegate and then signals
 * completion. The payload and target casts in each branch must match the kind the caller chose, or
 * run throws ClassCastException.
 */
package app.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.solvorio.MainActivity;
import com.solvorio.R;

import app.stream.MapFragment;

import com.google.android.gms.tasks.TaskCompletionSource;

import kotlin.jvm.internal.Intrinsics;

public final class MultiTaskRunnable implements Runnable {
    public final int kind;
    public final Object payload;
    public final boolean flag;
    public final Object target;

    public MultiTaskRunnable(int kind, Object payload, Object target, boolean flag) {
        this.kind = kind;
        this.payload = payload;
        this.flag = flag;
        this.target = target;
    }

    /**
     * Shortcut for kind 0, where payload is the status string and target is the activity that
     * shows the toast.
     */
    public MultiTaskRunnable(boolean flag, String payload, MainActivity target) {
        this.kind = 0;
        this.flag = flag;
        this.payload = payload;
        this.target = target;
    }

    @Override
    public final void run() {
        boolean c;
        int i = kind;
        boolean z = flag;
        Object obj = target;
        Object obj2 = payload;
        switch (i) {
            case 0:
                int i2 = MainActivity.DEFAULT_FLAG;
                if (z) {
                    return;
                }
                c = Intrinsics.areEqual((String) obj2, "empty");
                MainActivity mainActivity = (MainActivity) obj;
                // The not-found message is chosen when Intrinsics.areEqual(payload, "empty") holds, and any
                // other payload gets the open-error message. The toast uses the short duration 0.
                String string = c ? mainActivity.getString(R.string.top_stream_not_found) : mainActivity.getString(R.string.top_stream_open_error);
                Intrinsics.checkNotNull(string);
                Toast.makeText(mainActivity, string, 0).show();
                return;
            case 1:
                MapFragment mapFragment = (MapFragment) obj2;
                mapFragment.setKeepScreenOn(false);
                MainActivity mainActivity2 = null;
                // The host is looked up and null-checked separately for each call, so a fragment
                // not attached to a MainActivity skips those steps instead of failing.
                FragmentActivity activity = mapFragment.getActivity();
                if (activity instanceof MainActivity) {
                    mainActivity = (MainActivity) activity;
                } else {
                    mainActivity = null;
                }
                if (mainActivity != null) {
                    mainActivity.setFullscreen(false);
                }
                FragmentActivity activity2 = mapFragment.getActivity();
                if (activity2 instanceof MainActivity) {
                    mainActivity2 = (MainActivity) activity2;
                }
                if (mainActivity2 != null) {
                    mainActivity2.updateNavVisibility(true);
                }
                // Only with flag set is the viewer hidden, on the MapFragment held in target
                // rather than the payload fragment.
                if (z) {
                    MapFragment.hideViewerAndShowControls((MapFragment) obj);
                }
                return;
            default:
                Context context = (Context) obj2;
                TaskCompletionSource taskCompletionSource = (TaskCompletionSource) obj;
                try {
                    // The delegate is set up only when the Binder caller's uid is this app's own
                    // uid. Otherwise an error is logged and the preference is left untouched.
                    if (Binder.getCallingUid() != context.getApplicationInfo().uid) {
                        Log.e("FirebaseMessaging", "error configuring notification delegate for package " + context.getPackageName());
                    } else {
                        SharedPreferences.Editor edit = context.getSharedPreferences("com.google.firebase.messaging", 0).edit();
                        edit.putBoolean("proxy_notification_initialized", true);
                        edit.apply();
                        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                        // A true flag sets the delegate. A false flag clears it only when the
                        // current delegate equals that fixed package name, so any other delegate
                        // is left alone.
                        if (z) {
                            notificationManager.setNotificationDelegate("com.google.android.gms");
                        } else if ("com.google.android.gms".equals(notificationManager.getNotificationDelegate())) {
                            notificationManager.setNotificationDelegate(null);
                        }
                    }
                } finally {
                    // Runs on every path through the try block, including the uid mismatch and any
                    // exception, so the waiting target is released with trySetResult(null).
                    taskCompletionSource.trySetResult(null);
                }
                return;
        }
    }
}
