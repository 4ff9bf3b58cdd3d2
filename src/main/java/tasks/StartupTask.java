/*
 * Deferred start-up work that MainActivity posts 1.6 s after onCreate, once the first screen is
 * up: the silent update check (AppUpdateCheckJob with manual = false, reporting through
 * ResultCallback kind 0), which prompts only when the server offers a newer release that the user
 * has not put off. kind is the variant the caller picks; 9 is this check.
 */
package tasks;

import androidx.lifecycle.LifecycleOwnerKt;

import app.api.AppUpdateCheckJob;
import app.util.ResultCallback;

import com.solvorio.MainActivity;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class StartupTask implements Runnable {
    public final int kind;
    public final MainActivity activity;

    public StartupTask(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT, new AppUpdateCheckJob(activity, false, new ResultCallback(0, activity)));
    }
}
