/*
 * Re-applies the camera's repeating request when the premium quality preference changes during an
 * active stream with the preview enabled.
 */
package app.api;

import kotlin.jvm.internal.Intrinsics;

public final class PremiumQualityPrefListener implements android.content.SharedPreferences.OnSharedPreferenceChangeListener {
    public final SimpleCameraStreamer owner;

    public PremiumQualityPrefListener(SimpleCameraStreamer owner) {
        this.owner = owner;
    }

    @Override
    public final void onSharedPreferenceChanged(android.content.SharedPreferences preferences, String key) {
        if (Intrinsics.areEqual(key, "pref_stream_quality_premium")
                && owner.streaming.get() && !owner.previewDisabled.get()) {
            // The work is posted to the background handler when one exists. Otherwise
            // refreshRepeatingRequest runs directly on the calling thread.
            android.os.Handler handler = owner.backgroundHandler;
            if (handler != null) {
                handler.post(new StreamerTask(owner, 0));
            } else {
                owner.refreshRepeatingRequest();
            }
        }
    }
}
