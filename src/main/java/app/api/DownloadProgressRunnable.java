/*
 * Applies one download progress snapshot to a progress bar and status text. ApkDownloadTask posts
 * one of these per chunk through runOnUiThread.
 */
package app.api;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvorio.MainActivity;
import com.solvorio.R;

import kotlin.ranges.RangesKt;

public final class DownloadProgressRunnable implements Runnable {
    public final long totalBytes;
    public final ProgressBar progressBar;
    public final long bytesRead;
    public final TextView statusText;
    public final MainActivity activity;

    public DownloadProgressRunnable(long j, ProgressBar progressBar, long j2, TextView textView, MainActivity mainActivity) {
        this.totalBytes = j;
        this.progressBar = progressBar;
        this.bytesRead = j2;
        this.statusText = textView;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        // With an unknown or zero length nothing changes, so the bar keeps its indeterminate
        // state.
        if (this.totalBytes > 0L) {
            // Integer percent clamped to 0..100; for example, 5,000,000 of 20,000,000 bytes gives
            // 25. A body larger than its announced length still shows 100.
            int pct = RangesKt.coerceIn((int)(this.bytesRead * 100L / this.totalBytes), 0, 100);
            this.progressBar.setIndeterminate(false);
            this.progressBar.setMax(100);
            this.progressBar.setProgress(pct);
            // The text reads back the bar's own progress, so the two always agree.
            this.statusText.setText(this.activity.getString(R.string.app_update_download_progress, this.progressBar.getProgress()));
        }
    }
}
