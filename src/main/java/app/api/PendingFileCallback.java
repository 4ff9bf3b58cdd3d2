/*
 * Result of the system's "install unknown apps" page that UpdateDownloadTask opens through
 * MainActivity.settingsLauncher: the update parked in pendingFile is handed to UpdateInstaller
 * again (which reports if installs are still not allowed) and the slot is cleared.
 */
package app.api;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.solvorio.MainActivity;

import java.io.File;

public final class PendingFileCallback implements ActivityResultCallback<ActivityResult> {
    public final MainActivity activity;

    public PendingFileCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        File file = activity.pendingFile;
        if (file == null) return;
        activity.pendingFile = null;
        UpdateInstaller.install(activity, file);
    }
}
